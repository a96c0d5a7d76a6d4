/*
 * Confirms a finished password reset and sends the user to login. onCreate accepts only an intent
 * whose boolean extra flag is true; a missing extra reads as false, which shows a toast and
 * finishes. Otherwise it titles the bar and wires the button. A click starts LoginActivity and
 * finishes this screen, so back does not return to it.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.ToastUtil;

public class ResetPassSuccessActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass_success);

		boolean resetSuccess = getIntent().getBooleanExtra("flag", false);
		if (!resetSuccess) {
			ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
			finish();
			return;
		} else {
			RelativeLayout layoutNavBar = (RelativeLayout) findViewById(R.id.layout_nav_bar);
			TextView tvTitle = (TextView) layoutNavBar.findViewById(R.id.tvNavTitle);
			tvTitle.setText("重置密码");

			View btnGotoLogin = findViewById(R.id.btnGotoLogin);
			btnGotoLogin.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGotoLogin:
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
