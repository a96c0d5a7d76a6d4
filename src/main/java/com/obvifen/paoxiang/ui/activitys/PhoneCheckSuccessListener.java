/*
 * Supplies the phone number as the telephone parameter, then acts on success. The result value is
 * ignored. A success alone opens ForgetPassStep2Activity with the number in the "mobile" extra,
 * and this activity finishes, so back does not return to it.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.content.Intent;

import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 检测手机号：请求参数为手机号；号码已注册则带着号码进入第二步
 */
public class PhoneCheckSuccessListener implements NetworkRequest.SuccessListener,
		HttpExecute.ExecuteListener {
	private Activity activity;
	private String mobile;

	public PhoneCheckSuccessListener(Activity activity, String mobile) {
		this.activity = activity;
		this.mobile = mobile;
	}

	@Override
	public List<NameValuePair> setNVPParameter() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("telephone", mobile));
		return nvps;
	}

	@Override
	public void onSuccess(Object result) {
		Intent intent = new Intent(activity, ForgetPassStep2Activity.class);
		intent.putExtra("mobile", mobile);
		activity.startActivity(intent);
		activity.finish();
	}
}
