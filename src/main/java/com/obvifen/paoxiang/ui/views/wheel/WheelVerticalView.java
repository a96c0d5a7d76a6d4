/*
 * Self-drawn picker. onDraw paints the items around mCurrentItem, mItemHeight apart and shifted by
 * mOffset. Touch moves and Scroller flings both feed scrollByPixels, which adds to mOffset and
 * turns each whole item height into a change of mCurrentItem, wrapping when cyclic and stopping at
 * the ends otherwise. With no touch and no fling running, computeScroll scrolls to the nearest
 * item, so the wheel rests with mOffset 0.
 */
package com.obvifen.paoxiang.ui.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.obvifen.paoxiang.ui.views.wheel.adapters.WheelViewAdapter;

/**
 * Vertical picker wheel: the current item sits in the middle between two lines, its neighbours
 * above and below. Dragging or flinging turns the wheel; it always comes to rest on an item.
 */
public class WheelVerticalView extends View {

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mCyclic = false;

	/** Pixels the items are moved down from their resting place, within (-itemHeight, itemHeight). */
	private float mOffset = 0;
	private int mItemHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mLastScrollY;
	private float mLastTouchY;
	private boolean mTouching = false;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(2);
		// Rows are twice the text size: 20 sp at density 3 and font scale 1 gives 60 px text and
		// 120 px rows.
		mItemHeight = (int) (textSize * 2);
		mScroller = new Scroller(context);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// Stopping a running fling keeps its leftover motion from moving the new adapter.
		mScroller.forceFinished(true);
		mCurrentItem = 0;
		mOffset = 0;
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count > 0) {
			// Example with 10 items: cyclic, -1 becomes 9 and 23 becomes 3; not cyclic, they clamp
			// to 0 and 9. With no items the index is kept as given.
			index = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		mScroller.forceFinished(true);
		mCurrentItem = index;
		mOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for the rows plus padding, e.g. 5 rows of 120 px give 600 px, unless the parent's
		// spec limits it.
		int height = resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// Lines above and below the selected item
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Shifts from a row's centre to its baseline, so the text is centred on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn on each side so that rows scrolling in are already there: 5
		// visible gives i from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * mItemHeight + mOffset;
			// Items fade out away from the middle
			float distance = Math.min(1f, Math.abs(y - centerY) / (mItemHeight * (half + 0.5f)));
			int grey = (int) (0x33 + 0x99 * distance);
			mTextPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2f ? Color.BLACK : Color.rgb(grey, grey, grey));
			canvas.drawText(mAdapter.getItemText(index).toString(), x, y + baseline, mTextPaint);
		}
	}

	/** Moves the items by dy pixels (down when positive), changing the current item as they pass. */
	private void scrollByPixels(float dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		mOffset += dy;
		// The cast truncates toward zero, so a step needs a full row each way: with 120 px rows an
		// offset of 250 moves 2 items back and leaves 10.
		int steps = (int) (mOffset / mItemHeight);
		if (steps != 0) {
			int next = mCurrentItem - steps;
			mOffset -= steps * mItemHeight;
			if (mCyclic) {
				next = ((next % count) + count) % count;
			} else if (next < 0 || next > count - 1) {
				next = Math.max(0, Math.min(next, count - 1));
				mOffset = 0;
			}
			mCurrentItem = next;
		}
		// No pulling past the first or last item
		if (!mCyclic && ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0))) {
			mOffset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mTouching = true;
				mLastTouchY = event.getY();
				if (getParent() != null) {
					// Parents stop intercepting, so a scrolling parent cannot take the drag from
					// the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				scrollByPixels(event.getY() - mLastTouchY);
				mLastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouching = false;
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getYVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mLastScrollY = 0;
				// The fling starts at 0, and computeScroll passes each frame's change in getCurrY
				// to scrollByPixels, which is why mLastScrollY is reset to 0.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollByPixels(y - mLastScrollY);
			mLastScrollY = y;
			invalidate();
		} else if (!mTouching && mOffset != 0) {
			// Come to rest on the nearest item
			float target = -mOffset;
			// Example with 120 px rows: mOffset 50 scrolls by -50 back to this item; 70 scrolls by
			// +50 to 120, which becomes the previous item.
			if (mOffset > mItemHeight / 2f) {
				target = mItemHeight - mOffset;
			} else if (mOffset < -mItemHeight / 2f) {
				target = -mItemHeight - mOffset;
			}
			// startScroll takes whole pixels, so a gap under one pixel would round to a scroll of
			// zero length.
			if (Math.abs(target) < 1) {
				// Land exactly on 0 or one whole item, which scrollByPixels turns into a step
				mOffset = Math.round(mOffset / mItemHeight) * mItemHeight;
				scrollByPixels(0);
			} else {
				mLastScrollY = 0;
				mScroller.startScroll(0, 0, 0, Math.round(target), 200);
			}
			invalidate();
		}
	}
}
