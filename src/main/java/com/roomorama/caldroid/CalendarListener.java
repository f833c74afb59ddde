package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Calendar listener, listen to several events, such as
 * when a date is clicked, or when the month is changed.
 */
public abstract class CalendarListener {

    /**
     * Triggered when user selects a date
     */
    public abstract void onSelectDate(Date date, View view);

    /**
     * Triggered when a date is long clicked
     */
    public void onLongClickDate(Date date, View view) {

    };

    /**
     * Triggered when calendar view is changed to show another month
     */
    public void onChangeMonth(int month, int year) {

    };

    /**
     * Triggered when CalendarView is first created
     */
    public void onCalendarViewCreated() {

    }
}
