/*
 * Only an ErrorMG's message is shown. Any other exception, including a reply that is not JSON,
 * shows the fixed reset-password text.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;

import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.network.NetworkRequest;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 请求本身失败（网络等）：ErrorMG带有给用户看的提示，其他异常显示通用提示
 */
public class ResetPassErrorListener implements NetworkRequest.ErrorListener {
	private Activity activity;

	public ResetPassErrorListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(Exception error) {
		String text = error instanceof ErrorMG ? error.getMessage() : "重置密码失败，请稍后重试";
		ToastUtil.showToastInfo(activity, text, 1, true);
	}
}
