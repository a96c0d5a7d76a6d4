/*
 * Action-bar activity template that sets the shared action-bar layout and adds fragments into its
 * container. It also manages a single lazily built error alert, which is dismissed and released on
 * destroy.
 */
package com.obvifen.paoxiang.ui.activitys.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.ui.dialogs.HDAlertDialogWithSingleButton;

/**
 * ActionBar 上下文
 */
public abstract class TemplateActionBarActivity extends BaseActionBarActivity {
	protected HDAlertDialogWithSingleButton mHDAlertDialogWithSingleButton;
	public String error_dialog_tip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// A subclass that calls setContentView after super.onCreate replaces this layout.
		setContentView(R.layout.activity_action_bar);
		
	}

	public void setFragement(Fragment fragment)
	{
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A null fragment leaves the begun transaction uncommitted, so nothing changes. add is
		// used rather than replace, so each call stacks another fragment in fmContainer.
		if (fragment != null) {
			fragmentTransaction.add(R.id.fmContainer, fragment);
			fragmentTransaction.commit();
		}
	}
	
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

		// As in the base activity, the dialog is created once and keeps the first listener and
		// message for its whole lifetime.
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
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mHDAlertDialogWithSingleButton != null) {
			mHDAlertDialogWithSingleButton.dismiss();
		}
		mHDAlertDialogWithSingleButton =null;
	}
}
