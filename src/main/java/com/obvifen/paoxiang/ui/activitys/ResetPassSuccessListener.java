/*
 * Sends four parameters: telephone and code, read from the ResetPassActivity fields when the
 * parameters are built, plus password and repassword, passed in at construction. The two passwords
 * are sent as given, with no comparison here. The result value is ignored. On success it opens
 * ResetPassSuccessActivity and finishes ResetPassActivity, so back does not return to the form.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.content.Intent;

import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 重置密码：请求参数为手机号、短信验证码和两次输入的新密码；成功后进入重置成功页
 */
public class ResetPassSuccessListener implements NetworkRequest.SuccessListener,
		HttpExecute.ExecuteListener {
	private ResetPassActivity activity;
	private String password;
	private String confirmPassword;

	public ResetPassSuccessListener(ResetPassActivity activity, String password,
			String confirmPassword) {
		this.activity = activity;
		this.password = password;
		this.confirmPassword = confirmPassword;
	}

	@Override
	public List<NameValuePair> setNVPParameter() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("telephone", activity.mobile));
		nvps.add(new BasicNameValuePair("code", activity.securityCode));
		nvps.add(new BasicNameValuePair("password", password));
		nvps.add(new BasicNameValuePair("repassword", confirmPassword));
		return nvps;
	}

	@Override
	public void onSuccess(Object result) {
		Intent intent = new Intent(activity, ResetPassSuccessActivity.class);
		// ResetPassSuccessActivity stays open only with flag true.
		intent.putExtra("flag", true);
		activity.startActivity(intent);
		activity.finish();
	}
}
