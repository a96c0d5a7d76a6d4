/*
 * Drives the first step of phone-number registration: it checks the mobile number, requests an SMS
 * code, verifies that code with the server and then opens RegisterStep2Activity. initViews wires
 * the click handler, the clear buttons and the 60-second TimeCount, so it must run before any
 * click arrives. onClick routes the three buttons. Each network call goes through HttpExecute,
 * which fills its form fields from an ExecuteListener and reports back through progress and result
 * listeners. The countdown holds the get-code button disabled between requests, and onDestroy
 * cancels it.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;
import com.obvifen.paoxiang.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep1Activity extends BaseActivity implements OnClickListener{
	final static String TAG=RegisterStep1Activity.class.getName();
	/**
	 * Stored so the anonymous listeners below can pass this activity as a Context without
	 * qualifying the outer instance.
	 */
	Activity mActivity=this;
	Button btnGetSecCode;
	EditText etMobile;
	EditText etSecCode;
	/**
	 * Created once in initViews and reused for every resend; cancelled in onDestroy so no ticks
	 * touch the views after the activity is gone.
	 */
	TimeCount timeCountDown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);
		initViews();
	}
	
	@Override
	public void initViews() {
		super.initViews();
		((TextView)findViewById(R.id.actionbar_layout).findViewById(R.id.tv_actionbar_title)).setText("手机号注册");
		Button btnLeft=(Button)findViewById(R.id.actionbar_layout).findViewById(R.id.btn_actionbar_left);
		btnLeft.setText("");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		
		// The click handler reads the etMobile field when the click happens, not when it is
		// registered, so assigning etMobile a few lines later is still in time.
		final ImageButton ibClearMobile=(ImageButton)findViewById(R.id.ib_clear_mobile);
        ibClearMobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etMobile.setText("");
				v.setVisibility(View.GONE);
			}
		});
		etMobile=(EditText)findViewById(R.id.et_mobile);
		// An optional number passed in by the caller. It is set before the watcher is attached, so
		// this prefill does not change the clear button's visibility.
		String mobile=getIntent().getStringExtra("mobile");
		if(!TextUtils.isEmpty(mobile)){
			etMobile.setText(mobile);
		}
		etMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the field has text and is hidden again once
				// the field is emptied by hand or by the clear button.
				if(!TextUtils.isEmpty(s)){
                      ibClearMobile.setVisibility(View.VISIBLE);
				}else{
					ibClearMobile.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 清除短信验证码文本框内容
		final ImageButton ibClearSecCode = (ImageButton) findViewById(R.id.ib_clear_sec_code);
		ibClearSecCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSecCode.setText("");
				v.setVisibility(View.GONE);
			}
		});
		etSecCode = (EditText) findViewById(R.id.et_sec_code);
		etSecCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					ibClearSecCode.setVisibility(View.VISIBLE);
				} else {
					ibClearSecCode.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnGetSecCode=(Button)findViewById(R.id.btn_get_sec_code);
		btnGetSecCode.setOnClickListener(this);
		Button btnRegisterStep1=(Button)findViewById(R.id.btn_register_step1);
		btnRegisterStep1.setOnClickListener(this);
		// 60000 ms total with a 1000 ms interval gives one button update per second for a minute.
		timeCountDown = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	/* 
	 * 计时器
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetSecCode.setEnabled(false);
			btnGetSecCode.setClickable(false);
			btnGetSecCode.setText(millisUntilFinished / 1000 + "秒后重发");
		}

		@Override
		public void onFinish() {
			btnGetSecCode.setEnabled(true);
			btnGetSecCode.setClickable(true);
			btnGetSecCode.setText("获取验证码");
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this cancel, a running timer would keep calling back into a destroyed activity's
		// button.
		timeCountDown.cancel();
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取短信验证码
		case R.id.btn_get_sec_code:
			// The SMS request checks only that the number is non-empty and 11 characters long; the
			// stricter isMobileNO format check is applied only when the user taps register.
			if (UITool.checkTextInputIsEmpty(etMobile)) { 
				// 手机号为空
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "手机号不能为空", 1, true);
			} else if (etMobile.getText().toString().length() != 11) {
				// 手机号码长度不为11位
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "手机号码长度为11位", 1, true);
			} else {
				if (timeCountDown == null) {
					timeCountDown = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				}
				// The countdown starts before the request is sent, and no failure path below stops
				// it, so the button stays locked for the full minute even when sending fails.
				timeCountDown.start();// 开始计时
				//调接口发送短信验证码
				new HttpExecute(2, "http://203.0.113.10/api/v1/common/sms", null,
                        null).execute(mActivity, new HttpExecute.ExecuteListener() {
							@Override
							public List<NameValuePair> setNVPParameter() {
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("imei", CommonTool.getUUID(mActivity)));
								nameValuePairs.add(new BasicNameValuePair("telephone", etMobile.getText().toString().trim()));
								nameValuePairs.add(new BasicNameValuePair("type", "1"));
								return nameValuePairs;
							}
						}, new AsyncTaskProgressListener() {
							@Override
							public void show() {
								
							}
							@Override
							public void dismiss() {
								
							}
						}, new AsyncTaskResultListener<String>() {
							@Override
							public void onAsyncTaskSuccess(String result) {
								try {
									JSONObject jo = new JSONObject(result);
									int status = jo.getInt("status");
									// Only status 0 is acted on; any other status is treated as
									// sent, and nothing is shown while the countdown runs.
									if (status == 0) {
										JSONObject joError = jo.getJSONObject("error");
										// Code 2001 appends the server's "extra" text; 1098 shows
										// the daily-limit message; any other code gets a generic
										// retry message.
										if (joError.getInt("code") == 2001) {
											String err_info = joError.getString("extra");
											ToastUtil.showToastInfo(RegisterStep1Activity.this, "短信验证码获取失败："
													+ err_info, 1, true);
										} else if (joError.getInt("code")==1098) {
											ToastUtil.showToastInfo(mActivity, "短信验证码获取次数超过限制，一个手机号码每天最多3次", 1, true);
										} else {
											ToastUtil.showToastInfo(mActivity, "短信验证码获取失败，请重新获取验证码", 1, true);
										}
									}
								} catch (JSONException e) {
									// A malformed response is only logged, and the user sees no
									// message.
									L.e(TAG, e);
								}
							}
							@Override
							public void onAsyncTaskFailure(Exception e) {
								if (e instanceof ErrorMG) {
									ToastUtil.showToastInfo(mActivity, e.getMessage(), 1, true);
								} else {
									ToastUtil.showToastInfo(mActivity, "短信验证码获取失败，请重新获取验证码", 1, true);
								}
							}
				});
			}
			break;
		// 注册
		case R.id.btn_register_step1:
			// The checks run in this order and stop at the first failure: empty number, number
			// format, empty code, number length of 11, code length of 6.
			if (UITool.checkTextInputIsEmpty(etMobile)) {
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "手机号不能为空", 1,true);
			} else if(!CommonTool.isMobileNO(etMobile.getText().toString().trim())){
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "手机号格式不正确", 1,true);
			}else if (UITool.checkTextInputIsEmpty(etSecCode)) {
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "短信验证码不能为空", 1,true);
			} else if (etMobile.getText().toString().length() != 11) {
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "手机号码长度为11位", 1,true);
			} else if (etSecCode.getText().toString().length() != 6){
				ToastUtil.showToastInfo(RegisterStep1Activity.this, "短信验证码长度为6位", 1,true);
			} else {
				// 请求注册
				CommonTool.getUUID(RegisterStep1Activity.this);
				// Read once here so the request fields and the extras passed to the next step hold
				// exactly the values that were sent, even if the user edits the fields meanwhile.
				final String telephone=etMobile.getText().toString().trim();
				final String code=etSecCode.getText().toString().trim();
				new HttpExecute(2, "https://203.0.113.10/api/v1/common/sms-check", null,
                        null).execute(mActivity, new HttpExecute.ExecuteListener() {
							@Override
							public List<NameValuePair> setNVPParameter() {
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("type", "1"));
								nameValuePairs.add(new BasicNameValuePair("telephone", telephone));
								nameValuePairs.add(new BasicNameValuePair("code", code));
								return nameValuePairs;
							}
						}, new AsyncTaskProgressListener() {
							@Override
							public void show() {
								// dealHDProgressDialog with true shows the dialog and with false
								// hides it; the success and failure handlers also hide it.
								dealHDProgressDialog("正在注册,请稍候...", true);
							}
							@Override
							public void dismiss() {
								dealHDProgressDialog("正在验证,请稍候...", false);
							}
						}, new AsyncTaskResultListener<String>() {
							@Override
							public void onAsyncTaskSuccess(String result) {
								dealHDProgressDialog("正在验证,请稍候...", false);
								try {
									JSONObject jo=new JSONObject(result);
									int status=jo.getInt("status");
									// Status 1 means the code was accepted. The number and code go
									// on to RegisterStep2Activity, and this step finishes so Back
									// does not return to it.
									if(status==1){
										Intent intent=new Intent();
										intent.putExtra("mobile", telephone);
										intent.putExtra("code", code);
										intent.setClass(mActivity,RegisterStep2Activity.class);
										startActivity(intent);
										finish();
									}else{
										// getJSONObject throws JSONException when "error" is
										// missing, so that case lands in the catch below and shows
										// no message.
										JSONObject joError=jo.getJSONObject("error");
										if(joError!=null){
											int err_code=joError.getInt("code");
											if(err_code==2001){
												String err_info=joError.getString("extra");
												ToastUtil.showToastInfo(RegisterStep1Activity.this, "注册出错：" + err_info, 1,true);
											}else{
												// For codes other than 2001 the text comes from
												// CommonTool.getErrorCode; if that returns empty, a
												// generic retry message is shown.
												String err_info=CommonTool.getErrorCode(RegisterStep1Activity.this, err_code);
												if(!TextUtils.isEmpty(err_info)){
													ToastUtil.showToastInfo(RegisterStep1Activity.this, err_info,1,true);
												}else{
													ToastUtil.showToastInfo(RegisterStep1Activity.this, "注册出错,请稍后重试",1,true);
												}
											}
										}else{
											ToastUtil.showToastInfo(RegisterStep1Activity.this, "注册出错,请稍后重试",1,true);
										}
									}
								} catch (JSONException e) {
									L.e(RegisterStep1Activity.class.getName(), e.getMessage());
								}
							}
							@Override
							public void onAsyncTaskFailure(Exception e) {
								dealHDProgressDialog("正在注册,请稍候...", false);
								L.e(RegisterStep1Activity.this.getClass().getName(), e.getMessage());
								// ErrorMG carries a message meant for the user, so it is shown as
								// is; other exceptions show a generic busy message.
								if (e instanceof ErrorMG) {
									ToastUtil.showToastInfo(mActivity, e.getMessage(), 1, true);
								} else {
									ToastUtil.showToastInfo(RegisterStep1Activity.this, "系统繁忙,请稍后再试",1,true);
								}
							}
						});
			}
			break;
		case R.id.btn_actionbar_left:
			// The back button in the action bar leads to LoginActivity through BaseActivity's
			// startActivity overload.
			startActivity(LoginActivity.class, true);
			break;
		}
	}
}
