/*
 * Wheel adapter over a string array that draws every item at text size 24 in sans-serif. It also
 * colors the one item whose index equals the value given to the three-argument constructor.
 * getItem records the index being built before delegating, so configureTextView can compare it
 * with that value.
 */
package com.rallador.rec.sdk.widget.wheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DateArrayAdapter extends ArrayWheelAdapter<String> {
	/**
	 * -1 means no item is highlighted; the two-argument constructor leaves it at -1.
	 */
	int currentValue = -1;
	int currentItem;

	public DateArrayAdapter(Context context, String[] items) {
		super(context, items);

		setTextSize(24); // 文字大小
	}

	public DateArrayAdapter(Context context, String[] items, int current) {
		super(context, items);
		this.currentValue = current;
		setTextSize(24);
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		if (currentValue != -1 && currentItem == currentValue) {
			view.setTextColor(0xFF0000F0);
		}
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		currentItem = index;
		return super.getItem(index, cachedView, parent);
	}

}
