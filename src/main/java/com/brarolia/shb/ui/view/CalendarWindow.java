/*
 * Shows a month calendar in a drop-down popup and forwards each date the user taps to a registered
 * listener. Call create() to build the popup and setAnchor() before show(); if either is missing,
 * show() silently does nothing. The listener is read at tap time, so it can be set before or after
 * create().
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brarolia.wecare.indonesia.R;
import com.roomorama.caldroid.CalendarListener;
import com.roomorama.caldroid.CalendarView;

import java.util.Date;

public class CalendarWindow {
    private Context context;
    private PopupWindow window;
    private OnDateSelectedListener listener;
    private View anchor;

    public CalendarWindow(Context context) {
        this.context = context;
    }

    public void create() {
        View view = getView();
        window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An empty drawable gives the popup a background. It is set together with outside-touch
        // and focus so the popup reacts to taps outside it.
        window.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    private View getView() {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.window_calender, null);
        CalendarView calendarView = new CalendarView(context);
        // Today's date starts out marked as selected.
        calendarView.addSelectedDate(new Date());
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Taps made before a listener is registered are dropped.
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });
        calendarView.initialize();
        view.addView(calendarView);
        return view;
    }

    public void show() {
        if (window != null && anchor != null) {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    /**
     * Receives the tapped date from the calendar's select callback.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
