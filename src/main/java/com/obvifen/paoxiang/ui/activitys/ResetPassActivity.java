/*
 * Final step of password recovery: reads the mobile and seccode extras, then lets the user type a
 * new password twice and submit it. onCreate trims both extras and, if either is empty, shows a
 * toast and finishes before any view is wired. Otherwise it sets up the back button, the two
 * password fields and the OK button. On OK, onClick trims both entries and rejects an empty one or
 * a mismatch with a toast. Only when they match does it send a NetworkRequest whose listeners
 * receive the activity and both passwords.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.network.NetworkRequest;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 重置密码界面
 */
public class ResetPassActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = ResetPassActivity.class.getName();
	String mobile = null; // 手机号码
	EditText passInput, passConfirmInput; // 两次输入的密码框
	String securityCode = null; // 短信验证码
	Activity activity = this;

	/**
	 * 初始化各个视图
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass);

		mobile = getIntent().getStringExtra("mobile").trim();
		securityCode = getIntent().getStringExtra("seccode").trim();
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(securityCode)) {
			ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
			finish();
			// Returning here stops the rest of onCreate from looking up views for a screen that is
			// closing.
			return;
		}

		// 导航栏
		RelativeLayout layoutNavBar = (RelativeLayout) findViewById(R.id.layout_nav_bar);
		TextView tvTitle = (TextView) layoutNavBar.findViewById(R.id.tvNavTitle);
		tvTitle.setText("安全验证");
		Button btnFuncLeft = (Button) layoutNavBar.findViewById(R.id.btnFuncLeft);
		btnFuncLeft.setText("");
		btnFuncLeft.setVisibility(View.VISIBLE);
		btnFuncLeft.setOnClickListener(this);

		// 两次输入密码框
		passInput = (EditText) findViewById(R.id.etUserPass);
		passConfirmInput = (EditText) findViewById(R.id.etUserPassConfirm);

		// 确定按钮
		View btnOK = findViewById(R.id.btnResetPassOK);
		btnOK.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFuncLeft:
			finish();
			break;

		case R.id.btnResetPassOK:
			String password = passInput.getText().toString().trim();
			String confirmPassword = passConfirmInput.getText().toString().trim();
			// Trimmed entries are compared, so "abc " and "abc" count as equal, and a password
			// made only of spaces counts as empty.
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
				ToastUtil.showToastInfo(activity, "新密码或确认新密码不能为空", 1, false);
				return;
			} else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)
					&& !TextUtils.equals(password, confirmPassword)) {
				ToastUtil.showToastInfo(activity, "两次输入密码不一致", 1, false);
				return;
			}

			if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)
					&& TextUtils.equals(password, confirmPassword)) {
				// By this point both fields are non-empty and equal.
				NetworkRequest request = new NetworkRequest(2,
						"https://www.app.example/api/v1/user/forget-password", null, null);
				request.execute(activity, new ResetPassSuccessListener(this, password,
						confirmPassword), new ResetPassErrorListener(this), new ResetPassFailListener(this));
			}
			break;
		}
	}
}
