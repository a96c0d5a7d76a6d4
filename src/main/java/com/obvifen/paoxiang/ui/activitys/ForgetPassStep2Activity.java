/*
 * Second step of password recovery: takes the phone number from the launching intent, lets the
 * user ask for an SMS code, and passes the number and the entered code on to ResetPassActivity.
 * onCreate stores the trimmed mobile extra in the field and finishes with a toast when it is
 * missing or blank, so initViews, which reads that field, only runs with a number. The get-code
 * button starts the countdown timer and sends a request through NetworkRequest with three
 * listeners. The confirm button checks the code length before starting the next screen and
 * finishing this one.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.network.NetworkRequest;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 忘记密码第二步
 */
public class ForgetPassStep2Activity extends BaseActivity implements View.OnClickListener {

	static final String TAG = ForgetPassStep2Activity.class.getName();
	String mobile = null; // 手机号码
	EditText securityCodeInput; // 短信验证码
	Button getCodeButton; // 获取验证码的按钮
	SecurityCodeCountDownTimer countDownTimer; // 短信验证码倒计时
	Activity activity = this;

	/**
	 * 初始化各个视图
	 */
	@Override
	public void initViews() {
		super.initViews();

		// 导航栏
		RelativeLayout layout_nav_bar = (RelativeLayout) findViewById(R.id.layout_nav_bar);
		TextView tvTitle = (TextView) layout_nav_bar.findViewById(R.id.tvNavTitle);
		tvTitle.setText("安全验证");
		Button btnFuncLeft = (Button) layout_nav_bar.findViewById(R.id.btnFuncLeft);
		btnFuncLeft.setText("");
		btnFuncLeft.setVisibility(View.VISIBLE);
		btnFuncLeft.setOnClickListener(this);

		// 短信验证码发送提示
		// substring(7) keeps the digits from index 7 onward, e.g. 13812345678 gives 5678, which
		// replaces the 0000 placeholder. A number shorter than seven characters throws here, and
		// this line needs mobile to be set already, which onCreate does before calling initViews.
		String tip = ((TextView) findViewById(R.id.tvTip)).getText().toString()
				.replace("0000", mobile.substring(7));
		((TextView) findViewById(R.id.tvTip)).setText(tip);

		// 安全验证码
		ImageButton ibClearText = (ImageButton) findViewById(R.id.ibClearSecurityCodeInput);
		ibClearText.setOnClickListener(new ClearSecurityCodeClickListener(this));
		securityCodeInput = (EditText) findViewById(R.id.etSecurityCode);
		securityCodeInput.addTextChangedListener(new SecurityCodeTextWatcher(this, ibClearText));

		// 获取验证码
		getCodeButton = (Button) findViewById(R.id.btnGetSecurityCode);
		getCodeButton.setOnClickListener(this);

		// 确定按钮
		Button btnNext = (Button) findViewById(R.id.btnForgetStep2);
		btnNext.setOnClickListener(this);

		// 验证码倒计时
		countDownTimer = new SecurityCodeCountDownTimer(this, 60 * 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetSecurityCode: // 获取短信验证码
			if (countDownTimer == null) { // 重新倒数60s
				countDownTimer = new SecurityCodeCountDownTimer(this, 60 * 1000, 1000);
			}
			countDownTimer.start();

			// 发送获取短信验证码请求
			NetworkRequest request = new NetworkRequest(0,
					"https://www.app.example/api/v1/user/forget-password", null, null);
			request.execute(activity, new GetCodeSuccessListener(this),
					new GetCodeErrorListener(this), new GetCodeFailListener(this));
			break;

		case R.id.btnFuncLeft:
			// Back hands LoginActivity to BaseActivity's startActivity helper instead of simply
			// finishing.
			startActivity(LoginActivity.class, true);
			break;

		case R.id.btnForgetStep2:
			// Exactly six characters are required, counted after trimming.
			if (securityCodeInput.getText().toString().trim().length() != 6) {
				ToastUtil.showToastInfo(this, "短信验证码长度为6位", 1, true);
				return;
			}

			// 页面转向重置密码界面
			String securityCode = securityCodeInput.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("mobile", mobile);
			intent.putExtra("seccode", securityCode);
			intent.setClass(activity, ResetPassActivity.class);
			startActivity(intent);
			// Finishing drops this screen from the back stack, so leaving ResetPassActivity does
			// not return to code entry.
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_step2);

		// A missing extra stays null and anything else is trimmed, so TextUtils.isEmpty below
		// catches absent, empty and all-space values alike. The local name shadows the field until
		// the next line copies it across.
		String mobile = getIntent().getStringExtra("mobile") == null ? null : getIntent()
				.getStringExtra("mobile").trim();
		this.mobile = mobile;
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showToastInfoSingle("参数传递错误", 1, true);
			finish();
		} else {
			initViews();
		}
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
