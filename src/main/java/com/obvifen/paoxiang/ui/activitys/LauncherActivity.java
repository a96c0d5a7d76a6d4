/*
 * Shows WelcomeFragment, then after WELCOME_TIME (1500 ms) runs jump, which routes by login state
 * and finishes this activity. Removing jump in releaseResources cancels a jump that is still
 * pending.
 */
package com.obvifen.paoxiang.ui.activitys;

import android.os.Bundle;
import android.os.Handler;

import com.obvifen.paoxiang.ui.activitys.base.TemplateActionBarActivity;
import com.obvifen.paoxiang.ui.fragments.WelcomeFragment;
import com.obvifen.paoxiang.utils.CommonTool;

/**
 * 启动页：显示欢迎页后按登录状态跳转
 */
public class LauncherActivity extends TemplateActionBarActivity {
	static final long WELCOME_TIME = 1500;
	/**
	 * Created while the activity is constructed, so it posts jump to that thread's looper.
	 */
	private final Handler handler = new Handler();
	private final Runnable jump = new Runnable() {
		@Override
		public void run() {
			CommonTool.pageLoginedJump(LauncherActivity.this);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragement(new WelcomeFragment());
		handler.postDelayed(jump, WELCOME_TIME);
	}

	@Override
	protected void releaseResources() {
		handler.removeCallbacks(jump);
	}
}
