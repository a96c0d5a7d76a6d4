/*
 * Serves a wheel the consecutive integers from minValue to maxValue without storing them; each
 * item's text is computed when asked for.
 */
package com.obvifen.paoxiang.ui.views.wheel.adapters;

import android.content.Context;

/**
 * Wheel items for the whole numbers min..max (both included).
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: min 1 and max 12 give 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index 0 is minValue; with min 30, index 40 shows "70".
			return String.valueOf(minValue + index);
		}
		return null;
	}
}
