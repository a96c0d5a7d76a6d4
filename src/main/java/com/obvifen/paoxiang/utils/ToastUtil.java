/*
 * Shows short status messages in two ways: a SimpleHUD overlay on an activity, posted to the main
 * thread, or a centered Toast with a custom layout and icon. Both use style 1 for error, 2 for
 * info and 3 for success. Any other style shows no HUD, and in the Toast it leaves the layout's
 * default image.
 */
package com.obvifen.paoxiang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.ui.views.hud.SimpleHUD;

public class ToastUtil {

	/**
	 * Created when the class loads, so App.app must already be set. It is bound to the main
	 * looper, so HUD calls run on the UI thread whatever thread calls showToastInfo.
	 */
	private static Handler handler = new Handler(App.app.getMainLooper());

	/**
	 * 带进度条 显示toast
	 * @param text
	 * @param style 1：toast失败图标2：toastinfo 3：toast正确
	 */
	public static void showToastInfo(final Activity activity, final String text, final int style, final boolean isLong) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isLong) {
					// dismissDelay is a static shared by every HUD, so each call overwrites it
					// before showing: 2000 for long, 1000 for short.
					SimpleHUD.dismissDelay = 2000;
				} else {
					SimpleHUD.dismissDelay = 1000;
				}
				switch (style) {
				case 1:
					SimpleHUD.showErrorMessage(activity,text);
					break;
				case 2:
					SimpleHUD.showInfoMessage(activity, text);
					break;
				case 3:
					SimpleHUD.showSuccessMessage(activity, text);
					break;
				}

			}
		});
	}
	/**
	 * 不带进度条 
	 * @param text
	 */
	public static void showToastInfoSingle(String text, int style,
			boolean isLong) {
		// Uses the application context and runs on the calling thread, not through the handler, so
		// the calling thread needs a Looper for the Toast to be created.
		ToastUtil.showCustomToast(style, App.app, text, isLong);
	}
	/**
	 * 自定义不带进度条view
	 * @param style 1：toast失败图标 2：toastinfo 3：toast正确
	 * @param context
	 * @param msg  内容
	 * @param isLong 时间是否长
	 */
	static void showCustomToast(int style, Context context, String msg,
			boolean isLong) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.widget_toast_view, null);
		ImageView image = (ImageView) layout
				.findViewById(R.id.widget_toast_image);
		TextView textView = (TextView) layout
				.findViewById(R.id.widget_toast_text);
		switch (style) {
		case 1:
			image.setImageResource(R.drawable.simple_hud_exclamation_mark);
			break;
		case 2:
			image.setImageResource(R.drawable.simple_hud_information);
			break;
		case 3:
			image.setImageResource(R.drawable.simple_hud_tick);	
			break;
		}
		textView.setText(msg);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (isLong) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setView(layout);
		toast.show();
	}
}
