/*
 * Runs onRun on a new thread for each start call and delivers its value to onResult on the main
 * thread through a Handler.
 */
package com.obvifen.paoxiang.utils.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务：onRun 在工作线程执行，onResult 回到主线程
 */
public abstract class DTXBackgroundTask<T> {
	public DTXBackgroundTask() {
	}

	public DTXBackgroundTask(Context context) {
	}

	public void start() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// An exception thrown here ends the thread, and onResult is not called.
				final T result = onRun();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onResult(result);
					}
				});
			}
		}.start();
	}

	protected abstract T onRun();

	protected abstract void onResult(T result);
}
