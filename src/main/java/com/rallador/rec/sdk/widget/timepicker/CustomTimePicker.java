/*
 * Hour and minute wheels, with an AM/PM wheel that is shown only in 12-hour view, set a time of
 * day. A change on any wheel is turned into a 24-hour hour and handed to setTime. setTime wraps
 * its input, stores it, and notifies the listener only on a real change. setCurrentHour,
 * setCurrentMinute and setIs24HourView then call updatePickers to push the stored time back onto
 * the wheels. mIs24HourView decides how the hour wheel maps to the stored hour.
 */
package com.rallador.rec.sdk.widget.timepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * A time of day picked on two wheels, hour and minute, with an AM/PM wheel when not in 24-hour
 * view. The listener hears every change of the time, by the user or by setCurrentHour/Minute.
 */
public class CustomTimePicker extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute);
    }

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    /**
     * Value 0 is the first AM/PM string and value 1 is the second. The change listener adds 12
     * hours when this wheel is 1.
     */
    private final NumberPicker mAmPmPicker;

    private int mCurrentHour;
    private int mCurrentMinute;
    /**
     * This flag decides whether the hour wheel value is the hour itself or the hour modulo 12.
     */
    private boolean mIs24HourView;
    private OnTimeChangedListener mOnTimeChangedListener;

    public CustomTimePicker(Context context) {
        this(context, null);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mHourPicker = newPicker(context);
        addView(mHourPicker);
        TextView divider = new TextView(context);
        divider.setText(":");
        addView(divider);
        mMinutePicker = newPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setDisplayedValues(twoDigits(0, 59));
        addView(mMinutePicker);
        mAmPmPicker = newPicker(context);
        mAmPmPicker.setMinValue(0);
        mAmPmPicker.setMaxValue(1);
        // The AM/PM labels come from the default locale's date symbols.
        mAmPmPicker.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());
        addView(mAmPmPicker);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // For example, wheel value 3 with PM gives 15, and wheel value 0, shown as "12",
                // with AM gives 0.
                int hour = mHourPicker.getValue();
                if (!mIs24HourView) {
                    // The 12-hour wheel holds 0..11, shown as 12, 1, ..., 11.
                    hour = hour + (mAmPmPicker.getValue() == 1 ? 12 : 0);
                }
                setTime(hour, mMinutePicker.getValue());
            }
        };
        mHourPicker.setOnValueChangedListener(listener);
        mMinutePicker.setOnValueChangedListener(listener);
        mAmPmPicker.setOnValueChangedListener(listener);

        // The starting view follows the device's 24-hour setting. updatePickers then shows 0:00
        // until a time is set.
        setIs24HourView(DateFormat.is24HourFormat(context));
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    public void setIs24HourView(boolean is24HourView) {
        mIs24HourView = is24HourView;
        // Displayed values must fit the range at every step, so they are cleared first.
        mHourPicker.setDisplayedValues(null);
        if (is24HourView) {
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(23);
            mHourPicker.setDisplayedValues(twoDigits(0, 23));
            mAmPmPicker.setVisibility(GONE);
        } else {
            String[] hours = twoDigits(0, 11);
            // Wheel value 0 is labelled "12", so 12-hour view reads 12 through 11.
            hours[0] = "12";
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(11);
            mHourPicker.setDisplayedValues(hours);
            mAmPmPicker.setVisibility(VISIBLE);
        }
        // The wheels are refilled with the stored time so that the new range and labels show the
        // same time.
        updatePickers();
    }

    public int getCurrentHour() {
        return mCurrentHour;
    }

    /**
     * Hours wrap round the clock: 24 is 0.
     */
    public void setCurrentHour(int currentHour) {
        // The listener hears the new time before the wheels are moved to match it.
        setTime(currentHour, mCurrentMinute);
        updatePickers();
    }

    public int getCurrentMinute() {
        return mCurrentMinute;
    }

    public void setCurrentMinute(int currentMinute) {
        setTime(mCurrentHour, currentMinute);
        updatePickers();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each wheel is disabled along with the layout, so no wheel can change the time.
        mHourPicker.setEnabled(enabled);
        mMinutePicker.setEnabled(enabled);
        mAmPmPicker.setEnabled(enabled);
    }

    private void setTime(int hour, int minute) {
        // Both values are wrapped into range, negatives included. For example, 25 gives 1, -1
        // gives 23, and minute 61 gives 1.
        hour = ((hour % 24) + 24) % 24;
        minute = ((minute % 60) + 60) % 60;
        if (hour == mCurrentHour && minute == mCurrentMinute) {
            return;
        }
        mCurrentHour = hour;
        mCurrentMinute = minute;
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, mCurrentHour, mCurrentMinute);
        }
    }

    private void updatePickers() {
        // For example, 15 shows 3 on the hour wheel and PM on the AM/PM wheel.
        mHourPicker.setValue(mIs24HourView ? mCurrentHour : mCurrentHour % 12);
        // The AM/PM wheel is set even in 24-hour view, so it is already right if the view switches
        // to 12-hour.
        mAmPmPicker.setValue(mCurrentHour < 12 ? 0 : 1);
        mMinutePicker.setValue(mCurrentMinute);
    }

    private static NumberPicker newPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the soft keyboard away: values are picked by scrolling only.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static String[] twoDigits(int from, int to) {
        String[] values = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = String.format("%02d", i);
        }
        return values;
    }
}
