/*
 * Keeps a stored date and a DatePicker in step. The picker is made lazily in getView and shows the
 * stored date, and getDate builds a Date from the picker's fields.
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date picker. setDate stores a date and initDate shows it in the picker, which
 * exists only after create(); getDate reads the picked day at midnight.
 */
public class DatePickerDialog extends BaseDialog {
    private DatePicker datePicker;
    private Date date = new Date();

    public DatePickerDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView(Context context) {
        // Built once, so a second create() keeps the picked date.
        if (datePicker == null) {
            datePicker = new DatePicker(context);
            initDate();
        }
        return datePicker;
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so the result is midnight in the default time zone, not the
        // current time of day.
        calendar.clear();
        // getMonth is 0-based, like Calendar.MONTH, so no adjustment is needed.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * Only stores the date; call initDate to show it in a picker that already exists.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void initDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
