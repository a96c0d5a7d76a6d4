/*
 * Disables getCodeButton and shows whole seconds left on every tick, then re-enables it when the
 * countdown ends. Example: millisUntilFinished 59400 divides down to 59.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.os.CountDownTimer;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后可重新获取
 */
public class SecurityCodeCountDownTimer extends CountDownTimer {
	private ForgetPassStep2Activity activity;

	public SecurityCodeCountDownTimer(ForgetPassStep2Activity activity, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.getCodeButton.setEnabled(false);
		activity.getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		activity.getCodeButton.setEnabled(true);
		activity.getCodeButton.setText("重新获取");
	}
}
