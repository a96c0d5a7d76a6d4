/*
 * Base activity that hides the window title, reports resume and pause to the Umeng analytics
 * agent, and owns two lazily created dialogs: a cancelable single-button error alert and a
 * non-cancelable progress dialog. Subclasses show or hide each dialog through dealErrorInfoDialog
 * and dealHDProgressDialog, and onDestroy dismisses and drops both. The ImageLoader reference is
 * cleared in onDestroy and fetched again in onResume.
 */
package com.obvifen.paoxiang.ui.activitys.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.obvifen.paoxiang.ui.dialogs.HDAlertDialogWithSingleButton;
import com.obvifen.paoxiang.ui.dialogs.HDProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 基本窗口类
 * 
 */
public class BaseActivity extends Activity {
	protected ImageLoader imageLoader =ImageLoader.getInstance();
	protected HDAlertDialogWithSingleButton mHDAlertDialogWithSingleButton;
	/**
	 * Message for the error dialog. It must be set before the first dealErrorInfoDialog call,
	 * because the dialog is built only once; an empty value falls back to the built-in retry text.
	 */
	public String error_dialog_tip = null;
	protected HDProgressDialog hdpd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and before any content view is set, because requesting a
		// window feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (imageLoader != null) {
			imageLoader = null;
		}
		
		if (mHDAlertDialogWithSingleButton != null
				&& mHDAlertDialogWithSingleButton.isShowing()) {
			mHDAlertDialogWithSingleButton.dismiss();
		}

		mHDAlertDialogWithSingleButton = null;

		if (hdpd != null && hdpd.isShowing()) {
			hdpd.dismiss();
		}

		hdpd = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the reference that onDestroy nulls, so subclasses can rely on it being set
		// after resume.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件布局
	 */
	public void initViews(){}
	
	/**
	 * 处理加载出错提示框
	 * @param onclick
	 * @param isShow
	 */
	public void dealErrorInfoDialog(View.OnClickListener onclick,
			boolean isShow) {
		if (onclick == null) {
			return;
		}

		// The dialog is built only on first use, so the listener and text from that first call
		// stay for its lifetime. Later calls with another listener only show or hide the existing
		// dialog.
		if (mHDAlertDialogWithSingleButton == null) {
			if (TextUtils.isEmpty(error_dialog_tip)) {
				mHDAlertDialogWithSingleButton = new HDAlertDialogWithSingleButton(
						this, "加载出错，请点击确定重试", onclick);
			} else {
				mHDAlertDialogWithSingleButton = new HDAlertDialogWithSingleButton(
						this, error_dialog_tip, onclick);
			}
		}

		if (isShow && !mHDAlertDialogWithSingleButton.isShowing()) {
			mHDAlertDialogWithSingleButton.setCancelable(true);
			mHDAlertDialogWithSingleButton.show();
		} else if (!isShow
				&& mHDAlertDialogWithSingleButton.isShowing()) {
			mHDAlertDialogWithSingleButton.dismiss();
		}
	}

	/**
	 * 处理异步任务的进度提示框
	 * @param strMsg
	 * @param isShowProgress
	 */
	public void dealHDProgressDialog(String strMsg, boolean isShowProgress) {
		// strMsg is used only when the dialog is created, so later calls reuse it with the first
		// message.
		if (hdpd == null) {
			hdpd = new HDProgressDialog(this, strMsg);
		}

		if (isShowProgress) {
			if (!hdpd.isShowing()) {
				hdpd.setCancelable(false);
				hdpd.show();
			}
		} else {
			if (hdpd.isShowing()) {
				hdpd.dismiss();
			}
		}
	}
	
	public void startActivity(Class<?> clz,boolean finish,boolean isAnimate)
	{
		Intent intent=new Intent(this, clz);
		if(!isAnimate)
		{
			// With isAnimate false the new activity appears without a transition. finish runs
			// after startActivity, so the caller closes behind the new screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		startActivity(intent);
		if(finish)
		{
			finish();
		}
		
	}
	
	public void startActivity(Class<?> clz,boolean finish)
	{
		startActivity(clz, finish,true);
	}
	
}
