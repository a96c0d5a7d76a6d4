/*
 * ViewPager banner. start takes the page views, builds one dot per page in the given layout and
 * sets an adapter that adds and removes those same view objects. Every page selection, by swipe or
 * by timer, marks its dot and restarts a single INTERVAL wait on the main handler. When the wait
 * ends, mNextPage moves one page on, wrapping from the last page to the first. The timer runs only
 * while the view is attached to a window.
 */
package com.obvifen.paoxiang.ui.views.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: pages through the given views, turning to the next one every few seconds, with one dot
 * per page in a separate layout marking the page shown.
 */
public class HDImgScroll extends ViewPager {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long INTERVAL = 4000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ImageView> mDots = new ArrayList<ImageView>();
	private List<View> mViews;
	private GradientDrawable mDotOn, mDotOff;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing is turned, and no new wait is posted until the next
			// page selection or attach.
			if (mViews != null && mViews.size() > 1) {
				// Example: with 3 pages on page 2, (2 + 1) % 3 = 0, so the pager goes back to the
				// first page, animated.
				setCurrentItem((getCurrentItem() + 1) % mViews.size(), true);
			}
		}
	};

	public HDImgScroll(Context context) {
		super(context);
	}

	public HDImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Activity activity, List<View> views, LinearLayout dotsLayout) {
		mViews = views;
		float density = activity.getResources().getDisplayMetrics().density;
		int dotSize = (int) (8 * density);
		mDotOn = dot(0xFFFFFFFF, dotSize);
		mDotOff = dot(0x80FFFFFF, dotSize);

		// Both are cleared first, so calling start again with a new list leaves no old dots.
		dotsLayout.removeAllViews();
		mDots.clear();
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dotsLayout.addView(dot, lp);
			mDots.add(dot);
		}

		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The caller's own view is added, so each list entry must be a distinct view with
				// no other parent; the list is read live, not copied.
				View v = mViews.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// Setting item 0 on a fresh adapter need not fire onPageSelected, so showPage(0) is called
		// directly to mark the first dot and start the timer.
		setCurrentItem(0);
		showPage(0);
	}

	private static GradientDrawable dot(int color, int size) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		d.setSize(size, size);
		return d;
	}

	/** Marks the page's dot and waits a full interval before turning on. */
	private void showPage(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setImageDrawable(i == position ? mDotOn : mDotOff);
		}
		mHandler.removeCallbacks(mNextPage);
		// Before the view is attached no wait is posted; onAttachedToWindow starts one.
		if (getWindowToken() != null) {
			mHandler.postDelayed(mNextPage, INTERVAL);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a set height (e.g. in a list header) the pager takes the first image's shape
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: at width 1080 the default is 432 px (2:5); a 1000 by 500 first image gives
			// 1080 * 500 / 1000 = 540 instead.
			int height = width * 2 / 5;
			if (mViews != null && !mViews.isEmpty() && mViews.get(0) instanceof ImageView) {
				Drawable d = ((ImageView) mViews.get(0)).getDrawable();
				if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
					height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
				}
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViews != null) {
			mHandler.removeCallbacks(mNextPage);
			mHandler.postDelayed(mNextPage, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mNextPage);
		super.onDetachedFromWindow();
	}
}
