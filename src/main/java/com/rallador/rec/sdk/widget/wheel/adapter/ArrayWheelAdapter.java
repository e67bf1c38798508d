package com.rallador.rec.sdk.widget.wheel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a wheel one TextView row per array item. Subclasses style a row in configureTextView.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;
    private int textSize = 18;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Row text size in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setTextColor(0xFF585858);
        view.setLines(1);
    }

    /**
     * The row for index, reusing cachedView when it is a TextView; null when index is out of range.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText(String.valueOf(items[index]));
        configureTextView(view);
        return view;
    }
}
