/*
 * Custom view that paints a filled disc inside a circular ring showing progress out of max.
 * onMeasure makes the view square using its measured height. onLayout derives the diameter and arc
 * bounds from the width, and onDraw uses those values, so drawing relies on layout having run
 * first. setProgress caps values above max and asks for a redraw.
 */
package com.obvifen.paoxiang.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

	private Paint paint;
	private int diameter;
	private RectF bounds;
	private int backgroundColor;
	private int secondaryColor;
	private int progressColor;
	private float strokeWidth;
	private int max;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
		initPaint(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		backgroundColor = Color.parseColor("#DFF7D8");
		secondaryColor = Color.parseColor("#A2E688");
		progressColor = Color.parseColor("#22C064");
		strokeWidth = 10f;
		max = 100;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		// With width 200 and stroke 10, bounds run from 5 to 195, so the stroke covers 0 to 10,
		// and the disc of radius 90 around 100 starts where the stroke ends.
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - strokeWidth, paint);
		paint.setColor(progressColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// An angle of -90 is the top of the circle and positive sweeps go clockwise. Integer math
		// gives progress 25 of 100 a 90 degree arc. The next arc sweeps 90 - 360 = -270, going
		// backwards from the top to fill the rest of the ring.
		canvas.drawArc(bounds, -90, progress * 360 / max, false, paint);
		paint.setColor(secondaryColor);
		canvas.drawArc(bounds, -90, progress * 360 / max - 360, false, paint);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		diameter = getWidth();
		bounds = new RectF(strokeWidth / 2, strokeWidth / 2, diameter - strokeWidth / 2, diameter - strokeWidth / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = getDefaultSize(0, widthMeasureSpec);
		int measuredHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);

		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress > max ? max : progress;
		postInvalidate();
	}

}
