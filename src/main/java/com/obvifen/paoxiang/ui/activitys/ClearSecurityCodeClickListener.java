/*
 * Empties ForgetPassStep2Activity's securityCodeInput and hides the clicked view, so this listener
 * belongs on the clear button itself.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.view.View;

/**
 * 清除短信验证码输入框，并隐藏清除按钮
 */
public class ClearSecurityCodeClickListener implements View.OnClickListener {
	private ForgetPassStep2Activity activity;

	public ClearSecurityCodeClickListener(ForgetPassStep2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.securityCodeInput.setText("");
		v.setVisibility(View.GONE);
	}
}
