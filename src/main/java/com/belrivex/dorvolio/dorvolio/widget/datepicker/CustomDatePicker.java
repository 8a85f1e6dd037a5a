/*
 * Wraps a DatePicker added in code and converts months at the boundary: callers use 1 to 12, while
 * the DatePicker uses 0 to 11.
 */
package com.belrivex.dorvolio.dorvolio.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

/**
 * A spinner date picker; months are 1-based.
 */
public class CustomDatePicker extends FrameLayout {

    private final DatePicker picker;

    public CustomDatePicker(Context context) {
        this(context, null);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new DatePicker(context);
        // Hides the calendar panel, leaving the spinners.
        picker.setCalendarViewShown(false);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaxDate(long maxDate) {
        picker.setMaxDate(maxDate);
    }

    public void setDate(int year, int month, int day) {
        // Shifts to the DatePicker's 0-based month: month 12 becomes 11, December.
        picker.updateDate(year, month - 1, day);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        // Adds one back, so a picked January returns 1.
        return picker.getMonth() + 1;
    }

    public int getDay() {
        return picker.getDayOfMonth();
    }
}
