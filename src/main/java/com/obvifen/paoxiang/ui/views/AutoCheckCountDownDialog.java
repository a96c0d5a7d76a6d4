/*
 * Builds a small title-less dialog in code with a fixed title, the checkpoint name from
 * setCheckpointName and a seconds count. dismissAfterSeconds sets the count to SECONDS and posts
 * mTick on the main looper each second. Each tick lowers the count and redraws it, and the tick
 * that reaches zero closes the dialog. dismiss also drops any pending tick.
 */
package com.obvifen.paoxiang.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown after an automatic sign-in: names the next checkpoint and closes itself after a short
 * count down.
 */
public class AutoCheckCountDownDialog extends Dialog {

	/**
	 * Trace: the dialog shows 3, then 2 after one second and 1 after two; the third tick reaches 0
	 * and closes it, so it stays about SECONDS seconds.
	 */
	private static final int SECONDS = 3;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView tvCheckpoint;
	private TextView tvCountDown;
	private int mSecondsLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSecondsLeft--;
			if (mSecondsLeft > 0) {
				showCountDown();
				mHandler.postDelayed(this, 1000);
			} else if (isShowing()) {
				dismiss();
			}
		}
	};

	public static AutoCheckCountDownDialog createDialog(Context context) {
		return new AutoCheckCountDownDialog(context);
	}

	private AutoCheckCountDownDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		TextView tvTitle = new TextView(context);
		tvTitle.setText("自动签到成功");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		root.addView(tvTitle);
		tvCheckpoint = new TextView(context);
		tvCheckpoint.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(tvCheckpoint);
		tvCountDown = new TextView(context);
		root.addView(tvCountDown);
		setContentView(root);
	}

	public void setCheckpointName(String name) {
		tvCheckpoint.setText("下一检查点：" + name);
	}

	/**
	 * (Re)starts the count down; the dialog dismisses itself when it reaches zero.
	 */
	public void dismissAfterSeconds() {
		// A pending tick is removed first, so a second call restarts from SECONDS instead of
		// running two counts that both lower mSecondsLeft.
		mHandler.removeCallbacks(mTick);
		mSecondsLeft = SECONDS;
		showCountDown();
		mHandler.postDelayed(mTick, 1000);
	}

	private void showCountDown() {
		tvCountDown.setText(mSecondsLeft + "秒后自动关闭");
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mTick);
		super.dismiss();
	}
}
