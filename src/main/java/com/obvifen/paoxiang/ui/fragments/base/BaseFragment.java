/*
 * Fragment base that makes every subclass free its own resources, calling releaseResources just
 * after onDestroy.
 */
package com.obvifen.paoxiang.ui.fragments.base;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	/**
	 * 释放 Fragment 持有的资源，在 onDestroy 时调用
	 */
	protected abstract void releaseResources();
}
