/*
 * Callback pair a task uses to deliver either its result or its exception.
 */
package com.obvifen.paoxiang.asynctask;

public interface AsyncTaskResultListener<Result> {
	void onAsyncTaskSuccess(Result result);
	void onAsyncTaskFailure(Exception error);
}
