/*
 * Draws a month calendar built entirely in code. initialize lays out the header, the row of
 * weekday names and 42 day cells once. refresh then rewrites each cell's text, tag and background
 * for the month held in the shared month Calendar. changeMonth moves that calendar, calls refresh
 * and then tells the listener, while onClick hands a cell's tag to onSelectDate. initialize must
 * run before any month change or day tap, because refresh uses titleView and the cells it creates.
 * Dates added by addSelectedDate only show on the next refresh.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month grid: a header with the month and arrows to the month before and after, a row of
 * weekday names and six rows of days. Selected dates are highlighted. Tapping a day of the month
 * calls the listener's onSelectDate with the day (at midnight) and its cell.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {
    private static final int SELECTED_COLOR = 0xFF8ECDF0;

    /**
     * isSelected matches these by year and day of year, so the time of day is ignored and
     * duplicates do no harm. The first entry decides which month initialize shows.
     */
    private final List<Date> selectedDates = new ArrayList<Date>();
    /**
     * Six rows of seven cells, stored at index row * 7 + col. The slots stay null until initialize
     * fills them.
     */
    private final TextView[] dayViews = new TextView[42];
    /**
     * After initialize this always holds the 1st of the shown month at midnight. changeMonth only
     * adds whole months to it and refresh clones it, so the day of month stays 1.
     */
    private final Calendar month = Calendar.getInstance();
    private CalendarListener calendarListener;
    private TextView titleView;

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addSelectedDate(Date date) {
        selectedDates.add(date);
    }

    public void setCalendarListener(CalendarListener listener) {
        this.calendarListener = listener;
    }

    /**
     * Builds the grid and shows the month of the first selected date, or of today when none is
     * selected.
     */
    public void initialize() {
        removeAllViews();
        month.setTime(selectedDates.isEmpty() ? new Date() : selectedDates.get(0));
        // Pinning the day to 1 keeps month arithmetic from clamping: the 31st of January plus one
        // month would land on a day in February, and minus one would still work, but later steps
        // could drift. Zeroing the time makes refresh's cursor, and so every tag passed to
        // onSelectDate, fall at midnight.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);

        LinearLayout header = addRow();
        TextView prev = addCell(header, "<");
        titleView = addCell(header, "");
        ((LayoutParams) titleView.getLayoutParams()).weight = 5;
        TextView next = addCell(header, ">");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        // The array is indexed by Calendar.SUNDAY (1) through SATURDAY (7), and index 0 is unused.
        // The names follow the default locale.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout names = addRow();
        for (int i = 0; i < 7; i++) {
            // Rotates the names so the row starts on the locale's first day of the week. For
            // example, with Monday (2) first, i = 0 gives (1 + 0) % 7 + 1 = 2 (Monday) and i = 6
            // gives (1 + 6) % 7 + 1 = 1 (Sunday).
            addCell(names, weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
        }

        for (int row = 0; row < 6; row++) {
            LinearLayout week = addRow();
            for (int col = 0; col < 7; col++) {
                TextView day = addCell(week, "");
                // All 42 cells share this one listener. onClick tells them apart only by the tag
                // that refresh sets.
                day.setOnClickListener(this);
                dayViews[row * 7 + col] = day;
            }
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Only cells inside the shown month carry a Date tag. Blank cells hold null, so tapping
        // them does nothing.
        Date date = (Date) v.getTag();
        if (date != null && calendarListener != null) {
            calendarListener.onSelectDate(date, v);
        }
    }

    private void changeMonth(int amount) {
        month.add(Calendar.MONTH, amount);
        refresh();
        if (calendarListener != null) {
            // Calendar.MONTH counts from 0, so adding 1 gives January as 1 and December as 12. The
            // view has already been refreshed when the listener hears of the change.
            calendarListener.onChangeMonth(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
        }
    }

    /**
     * Fills the cells for the shown month; cells outside it stay empty.
     */
    private void refresh() {
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        // Steps back to the first day of the week on or before the 1st. For example, with Sunday
        // (1) first and the 1st on a Wednesday (4), (4 - 1 + 7) % 7 = 3, so the cursor moves back
        // three days to Sunday. A 1st that is already the first day of the week gives 0.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (TextView view : dayViews) {
            // Comparing the month alone is enough, because the 42 days starting at most six days
            // before the 1st never reach the same month of another year.
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            view.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            // The tag is read back in onClick. Null tags make the leading and trailing blank cells
            // inert.
            view.setTag(inMonth ? day.getTime() : null);
            view.setBackgroundColor(inMonth && isSelected(day) ? SELECTED_COLOR : Color.TRANSPARENT);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean isSelected(Calendar day) {
        // A single Calendar is reused for every selected date. Each call therefore costs one pass
        // over selectedDates for each of the 42 cells.
        Calendar selected = Calendar.getInstance();
        for (Date date : selectedDates) {
            selected.setTime(date);
            if (selected.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && selected.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        // Converts 8 dp to pixels; at density 2.0 this gives 16 px of padding above and below.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        // A width of 0 with weight 1 splits the row evenly, so each of seven cells gets a seventh.
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
