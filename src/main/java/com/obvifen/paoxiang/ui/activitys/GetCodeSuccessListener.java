/*
 * Serves as both parameter supplier and success handler. Because it implements ExecuteListener,
 * NetworkRequest takes the telephone parameter from it, using activity.mobile. The result value is
 * ignored on success.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.widget.Toast;

import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.network.NetworkRequest;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取找回密码的短信验证码：请求参数为第二步的手机号；成功后提示已发送
 */
public class GetCodeSuccessListener implements NetworkRequest.SuccessListener,
		HttpExecute.ExecuteListener {
	private ForgetPassStep2Activity activity;

	public GetCodeSuccessListener(ForgetPassStep2Activity activity) {
		this.activity = activity;
	}

	@Override
	public List<NameValuePair> setNVPParameter() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("telephone", activity.mobile));
		return nvps;
	}

	@Override
	public void onSuccess(Object result) {
		// Shown with duration argument 3 and false as the last argument, unlike the error toasts,
		// which use 1 and true.
		ToastUtil.showToastInfo(activity, "短信验证码已发送", 3, false);
	}
}
