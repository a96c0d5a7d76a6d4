/*
 * Shows the clear button on every change that leaves text, and hides it once the field is empty.
 * Only onTextChanged acts, and the activity argument is not kept.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 短信验证码输入框有内容时显示清除按钮，为空时隐藏
 */
public class SecurityCodeTextWatcher implements TextWatcher {
	private View clearButton;

	public SecurityCodeTextWatcher(Activity activity, View clearButton) {
		this.clearButton = clearButton;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
