/*
 * The contract a wheel reads its items through: a count, and text per index, null outside
 * 0..count-1.
 */
package com.obvifen.paoxiang.ui.views.wheel.adapters;

/**
 * Items shown by a WheelVerticalView.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * @return the text of the item at index, or null when index is out of range
	 */
	CharSequence getItemText(int index);
}
