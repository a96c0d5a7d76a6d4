/*
 * ImageView that rotates the canvas by mDirection degrees about its centre before the image draws,
 * then restores it so later drawing is upright. updateDirection stores the angle and asks for a
 * redraw.
 */
package com.obvifen.paoxiang.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Compass pointer: draws its image turned by the last direction, about the view's centre.
 */
public class CompassView extends ImageView {

	private float mDirection = 0;

	public CompassView(Context context) {
		super(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param direction degrees, clockwise
	 */
	public void updateDirection(float direction) {
		mDirection = direction;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(mDirection, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
