/*
 * Static message box built in code. Each show call first dismisses the current dialog, then builds
 * a fresh dialog with no title, a transparent window and no dimming. It holds an icon and white
 * text on a rounded, translucent black panel, and dismissRunnable is posted to close it after
 * dismissDelay ms. The one dialog, handler and runnable are shared by every caller, so a new
 * message replaces the old one and messages never queue.
 */
package com.obvifen.paoxiang.ui.views.hud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;

/**
 * A small dark box with an icon and a message, closed by itself after dismissDelay ms. One is
 * shown at a time; a new message replaces the one on screen.
 */
public class SimpleHUD {

	/** How long the next message stays, in ms. */
	public static int dismissDelay = 1000;

	private static Dialog dialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public static void showErrorMessage(Context context, String msg) {
		show(context, msg, R.drawable.simple_hud_exclamation_mark);
	}

	public static void showInfoMessage(Context context, String msg) {
		show(context, msg, R.drawable.simple_hud_information);
	}

	public static void showSuccessMessage(Context context, String msg) {
		show(context, msg, R.drawable.simple_hud_tick);
	}

	private static void show(Context context, String msg, int iconResId) {
		// This also cancels the old timer, so the new message gets its full dismissDelay and not
		// the old message's remainder.
		dismiss();
		// A finishing activity gets no new message; the old one was still dismissed above.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Sizes are dp times density: at density 2 the padding is 40 by 32 px and the minimum
		// width 240 px.
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding((int) (20 * dp), (int) (16 * dp), (int) (20 * dp), (int) (16 * dp));
		box.setMinimumWidth((int) (120 * dp));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		box.setBackgroundDrawable(bg);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconResId);
		box.addView(icon);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, (int) (8 * dp), 0, 0);
		box.addView(text);

		dialog = new Dialog(context);
		if (context instanceof Activity) {
			// The owner is recorded so that dismiss can check whether that activity was destroyed.
			dialog.setOwnerActivity((Activity) context);
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(box);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setDimAmount(0f);
		dialog.show();
		// dismissDelay is read here, so changing it affects only later messages.
		handler.postDelayed(dismissRunnable, dismissDelay);
	}

	private static void dismiss() {
		handler.removeCallbacks(dismissRunnable);
		if (dialog != null) {
			// A dialog whose activity is gone has already been removed with its window
			Activity owner = dialog.getOwnerActivity();
			boolean gone = owner != null && owner.isDestroyed();
			if (dialog.isShowing() && !gone) {
				dialog.dismiss();
			}
			// Cleared in every case, so a later call never touches a dialog that is no longer
			// current.
			dialog = null;
		}
	}
}
