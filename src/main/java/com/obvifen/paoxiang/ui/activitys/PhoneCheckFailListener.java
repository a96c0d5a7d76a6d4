/*
 * The toast always starts with the number passed at construction. The server's text follows it, or
 * the fixed fallback when that text is null or empty.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.text.TextUtils;

import com.obvifen.paoxiang.network.NetworkRequest;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 手机号检测未通过（如未注册）：显示号码与服务器的错误提示
 */
public class PhoneCheckFailListener implements NetworkRequest.FailListener {
	private Activity activity;
	private String mobile;

	public PhoneCheckFailListener(Activity activity, String mobile) {
		this.activity = activity;
		this.mobile = mobile;
	}

	@Override
	public void onFail(int code, String message) {
		String text = "手机号" + mobile + "：" + (TextUtils.isEmpty(message) ? "无法找回密码" : message);
		ToastUtil.showToastInfo(activity, text, 1, true);
	}
}
