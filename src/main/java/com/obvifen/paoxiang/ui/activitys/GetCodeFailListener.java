/*
 * An empty message covers both a null from NetworkRequest for an unknown code and an empty server
 * text. Either case falls back to the fixed text.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.text.TextUtils;

import com.obvifen.paoxiang.network.NetworkRequest;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 服务器返回失败：显示服务器的错误提示，没有时显示通用提示
 */
public class GetCodeFailListener implements NetworkRequest.FailListener {
	private Activity activity;

	public GetCodeFailListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFail(int code, String message) {
		String text = TextUtils.isEmpty(message) ? "短信验证码获取失败，请重新获取验证码" : message;
		ToastUtil.showToastInfo(activity, text, 1, true);
	}
}
