/*
 * Empties ForgetPassStep1Activity's mobileInput and hides the view that was clicked, so this
 * listener must be set on the clear button itself.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.view.View;

/**
 * 清除手机号输入框，并隐藏清除按钮
 */
public class ClearMobileClickListener implements View.OnClickListener {
	private ForgetPassStep1Activity activity;

	public ClearMobileClickListener(ForgetPassStep1Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mobileInput.setText("");
		v.setVisibility(View.GONE);
	}
}
