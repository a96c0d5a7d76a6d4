/*
 * Wraps android.os.AsyncTask so subclasses only write executeInBackground. Any exception thrown
 * there is caught on the worker thread and carried back as the first element of a Pair.
 * onPostExecute, on the main thread, hides the progress listener and then calls either success or
 * failure on the result listener. Either listener may be null and is then skipped.
 */
package com.obvifen.paoxiang.asynctask;

import android.util.Pair;

/**
 * 带进度提示与结果回调的异步任务：后台异常随结果一起带回主线程
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Pair<Exception, Result>> {
	protected AsyncTaskProgressListener progressListener;
	protected AsyncTaskResultListener<Result> resultListener;

	public AsyncTask(AsyncTaskProgressListener progressListener,
			AsyncTaskResultListener<Result> resultListener) {
		this.progressListener = progressListener;
		this.resultListener = resultListener;
	}

	@Override
	protected void onPreExecute() {
		if (progressListener != null) {
			progressListener.show();
		}
	}

	@Override
	protected Pair<Exception, Result> doInBackground(Params... params) {
		try {
			return new Pair<Exception, Result>(null, executeInBackground(params));
		} catch (Exception e) {
			return new Pair<Exception, Result>(e, null);
		}
	}

	@Override
	protected void onPostExecute(Pair<Exception, Result> result) {
		if (progressListener != null) {
			progressListener.dismiss();
		}
		if (resultListener == null || result == null) {
			return;
		}
		// A null exception slot means success, even when the result value itself is null.
		if (result.first == null) {
			resultListener.onAsyncTaskSuccess(result.second);
		} else {
			resultListener.onAsyncTaskFailure(result.first);
		}
	}

	public abstract Result executeInBackground(Params... params) throws Exception;
}
