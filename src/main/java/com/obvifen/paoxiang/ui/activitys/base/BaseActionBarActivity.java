/*
 * Base for the app's fragment activities. It hides the title bar, keeps the support
 * FragmentManager in fragmentManager for subclasses, and calls each subclass's releaseResources
 * after the activity's own onDestroy. getViewById casts findViewById's result to whatever type the
 * caller assigns it to.
 */
package com.obvifen.paoxiang.ui.activitys.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

/**
 * 支持 Fragment 的窗口基类
 */
public abstract class BaseActionBarActivity extends FragmentActivity {
	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	/**
	 * 释放窗口持有的资源，在 onDestroy 时调用
	 */
	protected abstract void releaseResources();

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}
}
