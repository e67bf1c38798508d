/*
 * Two number wheels, hours from 0 to 23 and minutes from 0 to 59, are laid out in a row with "h"
 * and "min" labels. A single value listener reads both wheels on any change and passes them to
 * setTime. setTime keeps the current pair and tells the listener only when the pair actually
 * changes. The setters clamp their input, go through setTime first, and then move the wheel to the
 * stored value.
 */
package com.rallador.rec.sdk.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A duration picked on two wheels, hours (0-23) and minutes (0-59). The listener hears every
 * change, by the user or by setCurrentHour/Minute.
 */
public class CustomCountDownPicker extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(CustomCountDownPicker view, int hour, int minute);
    }

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;

    /**
     * These are kept apart from the wheels so setTime can tell a real change from a repeat.
     */
    private int mCurrentHour;
    private int mCurrentMinute;
    private OnTimeChangedListener mOnTimeChangedListener;

    public CustomCountDownPicker(Context context) {
        this(context, null);
    }

    public CustomCountDownPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mHourPicker = newPicker(context, 23);
        addView(mHourPicker);
        addView(newLabel(context, "h"));
        mMinutePicker = newPicker(context, 59);
        addView(mMinutePicker);
        addView(newLabel(context, "min"));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Because both wheels are read on every change, one listener serves the hour and
                // the minute wheel alike.
                setTime(mHourPicker.getValue(), mMinutePicker.getValue());
            }
        };
        mHourPicker.setOnValueChangedListener(listener);
        mMinutePicker.setOnValueChangedListener(listener);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    public int getCurrentHour() {
        return mCurrentHour;
    }

    public void setCurrentHour(int currentHour) {
        // Out-of-range input is clamped, so 30 becomes 23 and -4 becomes 0. The listener runs
        // before the wheel is moved.
        setTime(Math.max(0, Math.min(23, currentHour)), mCurrentMinute);
        mHourPicker.setValue(mCurrentHour);
    }

    public int getCurrentMinute() {
        return mCurrentMinute;
    }

    public void setCurrentMinute(int currentMinute) {
        setTime(mCurrentHour, Math.max(0, Math.min(59, currentMinute)));
        mMinutePicker.setValue(mCurrentMinute);
    }

    private void setTime(int hour, int minute) {
        // Setting the same hour and minute again notifies no one.
        if (hour == mCurrentHour && minute == mCurrentMinute) {
            return;
        }
        mCurrentHour = hour;
        mCurrentMinute = minute;
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, mCurrentHour, mCurrentMinute);
        }
    }

    private static NumberPicker newPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Wheel value i is shown as a zero-padded label, so 5 shows as "05". Because the minimum
        // is 0, the label index equals the value.
        String[] values = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            values[i] = String.format("%02d", i);
        }
        picker.setDisplayedValues(values);
        // Keeps the soft keyboard away: values are picked by scrolling only.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static TextView newLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        return label;
    }
}
