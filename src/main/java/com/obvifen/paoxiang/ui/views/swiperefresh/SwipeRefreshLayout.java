/*
 * FrameLayout around one child (its first) that turns vertical drags into refresh or load
 * gestures. onInterceptTouchEvent watches moves on their way to the child and takes the gesture
 * once a mostly vertical drag passes touch slop in a direction the child cannot scroll.
 * onTouchEvent then tracks the pull in mPulled. A release past mThreshold sets the refreshing or
 * loading flag and calls the matching listener. The flags stay set, animating the strip in
 * dispatchDraw, until the caller clears them, and no new pull starts meanwhile.
 */
package com.obvifen.paoxiang.ui.views.swiperefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one list. Pulling down while the list is at its top refreshes; pulling up while its end
 * is shown loads more. A coloured strip grows with the pull and runs along the top (refreshing)
 * or the bottom (loading) until the caller turns it off.
 */
public class SwipeRefreshLayout extends FrameLayout {

	/**
	 * As checked in canPullFromStart and canPullFromEnd: BOTH allows refresh and load,
	 * PULL_FROM_START only refresh, PULL_FROM_END only load, DISABLED neither.
	 */
	public enum Mode {
		BOTH, PULL_FROM_START, PULL_FROM_END, DISABLED
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mLoadNoFull = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;

	/**
	 * dispatchDraw uses all four while busy and only the first while a pull is in progress.
	 */
	private int[] mColors = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED};
	private final Paint mPaint = new Paint();
	private final int mTouchSlop;
	private final float mThreshold;
	private final float mStripHeight;

	private float mDownX, mDownY;
	/** 1 pulling down from the top, -1 pulling up at the end, 0 not pulling. */
	private int mPullDirection = 0;
	private float mPulled = 0;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2 a release needs 160 px of pull and the strip is 8 px high.
		mThreshold = 80 * density;
		mStripHeight = 4 * density;
	}

	/** The four strip colours, as colour resource ids. */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mColors = new int[] {getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4)};
		invalidate();
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** true lets a pull up load even when the list does not fill the view. */
	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		invalidate();
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
		invalidate();
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean isLoading() {
		return mLoading;
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean canPullFromStart() {
		View target = getTarget();
		return (mMode == Mode.BOTH || mMode == Mode.PULL_FROM_START) && !mRefreshing && !mLoading
				&& target != null && !target.canScrollVertically(-1);
	}

	private boolean canPullFromEnd() {
		View target = getTarget();
		return (mMode == Mode.BOTH || mMode == Mode.PULL_FROM_END) && !mRefreshing && !mLoading
				&& target != null && !target.canScrollVertically(1)
				&& (mLoadNoFull || target.canScrollVertically(-1));
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The list asks this as soon as it starts dragging; the pull test below needs to see the
		// moves all the same (it only takes mostly vertical drags the list cannot follow).
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mPullDirection = 0;
				mPulled = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				// Example with a 16 px slop: dy 30 with dx 10 qualifies, while dy 30 with dx 40 is
				// a sideways drag left to the child.
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
					if (dy > 0 && canPullFromStart()) {
						mPullDirection = 1;
					} else if (dy < 0 && canPullFromEnd()) {
						mPullDirection = -1;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPullDirection = 0;
				break;
		}
		// Returning true steals the rest of the gesture: the child gets ACTION_CANCEL and later
		// events come to onTouchEvent.
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (mPullDirection == 0 && Math.abs(dy) > mTouchSlop) {
					// Touches nobody below took (e.g. an empty list)
					if (dy > 0 && canPullFromStart()) {
						mPullDirection = 1;
					} else if (dy < 0 && canPullFromEnd()) {
						mPullDirection = -1;
					}
				}
				// The pull is measured from the down point, only in the chosen direction, so
				// dragging back past the start gives 0 and not a negative strip.
				mPulled = mPullDirection == 0 ? 0 : Math.max(0, dy * mPullDirection);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// Example at density 2: a release at 170 px starts a refresh or load; one at 150
				// px only clears the strip.
				if (mPullDirection != 0 && mPulled >= mThreshold) {
					if (mPullDirection > 0) {
						setRefreshing(true);
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
					} else {
						setLoading(true);
						if (mOnLoadListener != null) {
							mOnLoadListener.onLoad();
						}
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				mPullDirection = 0;
				mPulled = 0;
				invalidate();
				return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mRefreshing || mLoading) {
			// Four colour bands moving across the strip
			float top = mRefreshing ? 0 : getHeight() - mStripHeight;
			float band = width / 4f;
			// shift sweeps from 0 to width once a second; eight bands from -4 to 3 replace each
			// band that slides out with one sliding in from the left.
			float shift = (SystemClock.uptimeMillis() % 1000) / 1000f * width;
			for (int i = -4; i < 4; i++) {
				float left = i * band + shift;
				mPaint.setColor(mColors[(i + 4) % 4]);
				canvas.drawRect(left, top, left + band, top + mStripHeight, mPaint);
			}
			postInvalidateOnAnimation();
		} else if (mPullDirection != 0 && mPulled > 0) {
			// Grows from the middle; full width when a release would trigger
			float half = Math.min(1f, mPulled / mThreshold) * width / 2;
			float top = mPullDirection > 0 ? 0 : getHeight() - mStripHeight;
			mPaint.setColor(mColors[0]);
			canvas.drawRect(width / 2f - half, top, width / 2f + half, top + mStripHeight, mPaint);
		}
	}
}
