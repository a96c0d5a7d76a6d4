/*
 * Collects a phone number, checks it locally and sends a check request before the reset flow goes
 * on. onCreate sets the layout and then calls initViews, which wires the title bar back button,
 * the input with its clear button and text watcher, and the next button to this activity's
 * onClick. onClick finishes on the back button. On next it trims the input, stops with a toast if
 * the number is empty or fails CommonTool.isMobileNO, and otherwise runs a NetworkRequest whose
 * result goes to three listener objects built from this activity and the number.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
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
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

/**
 * 忘记密码第一步
 */
public class ForgetPassStep1Activity extends BaseActivity implements View.OnClickListener {

	static final String TAG = ForgetPassStep1Activity.class.getName();
	EditText mobileInput;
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
		tvTitle.setText("找回密码");
		Button btnFuncLeft = (Button) layout_nav_bar.findViewById(R.id.btnFuncLeft);
		btnFuncLeft.setText("");
		btnFuncLeft.setVisibility(View.VISIBLE);
		btnFuncLeft.setOnClickListener(this);

		// 电话输入框
		mobileInput = (EditText) findViewById(R.id.etMobile);
		ImageButton ibClearText = (ImageButton) findViewById(R.id.ibClearMobileInput);
		ibClearText.setOnClickListener(new ClearMobileClickListener(this));
		mobileInput.addTextChangedListener(new MobileTextWatcher(this, ibClearText));

		// 下一步按钮
		Button btnNext = (Button) findViewById(R.id.btnForgetStep1);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFuncLeft:
			finish();
			break;

		case R.id.btnForgetStep1:
			// Trimming first means input made only of spaces counts as empty and is rejected by
			// the first check.
			String mobile = mobileInput.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showToastInfo(activity, "请填写手机号", 1, true);
				return;
			} else if (!CommonTool.isMobileNO(mobile)) {
				ToastUtil.showToastInfo(activity, "请填写正确的手机号", 1, true);
				return;
			}

			// 检测手机号码是否注册
			NetworkRequest request = new NetworkRequest(0,
					"https://www.app.example/api/v1/user/check-telephone", null, null);
			request.execute(activity, new PhoneCheckSuccessListener(this, mobile),
					new PhoneCheckErrorListener(this), new PhoneCheckFailListener(this, mobile));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since every findViewById call there looks it
		// up.
		setContentView(R.layout.activity_forget_pass_step1);
		initViews();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
