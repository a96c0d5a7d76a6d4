/*
 * Task base class that holds its target only through a weak reference and forwards each step to an
 * overload taking the target only while that target still exists. Once the target has been
 * collected, the pre and post steps are skipped and both background steps return null. Subclasses
 * implement executeInBackground with the target; cancellation dismisses progress and shows any
 * carried exception.
 */
package com.obvifen.paoxiang.asynctask;

import android.content.Context;
import android.util.Pair;

import com.obvifen.paoxiang.tools.Utils;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget>
		extends AsyncTask<Params, Progress, Result> {
	/**
	 * Weak, so a pending task does not keep its target reachable.
	 */
	protected WeakReference<WeakTarget> mTarget;

	public WeakAsyncTask(WeakTarget target,
			AsyncTaskProgressListener progressListener,
			AsyncTaskResultListener<Result> resultListener) {
		super(progressListener, resultListener);
		mTarget = new WeakReference<WeakTarget>(target);
	}

	/**
	 * Final, so subclasses hook the overload that receives the live target.
	 */
	@Override
	protected final void onPreExecute() {
		WeakTarget target = mTarget.get();
		if (target != null) {
			onPreExecute(target);
		}
	}

	protected void onPreExecute(WeakTarget target) {
		super.onPreExecute();
	}

	/**
	 * Returns null rather than a Pair when the target is gone.
	 */
	@Override
	protected final Pair<Exception, Result> doInBackground(Params... params) {
		WeakTarget target = mTarget.get();
		return target != null ? doInBackground(target, params) : null;
	}

	protected Pair<Exception, Result> doInBackground(WeakTarget target,
			Params... params) {
		return super.doInBackground(params);
	}

	@Override
	protected final void onPostExecute(Pair<Exception, Result> result) {
		WeakTarget target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	protected void onPostExecute(WeakTarget target,
			Pair<Exception, Result> result) {
		super.onPostExecute(result);
	}

	/**
	 * Bridges the parent's executeInBackground to the target-taking version; null when the target
	 * is gone.
	 */
	@Override
	public Result executeInBackground(Params... params) throws Exception {
		WeakTarget target = mTarget.get();
		return target != null ? executeInBackground(target, params) : null;
	}

	public abstract Result executeInBackground(WeakTarget target,
			Params... params) throws Exception;

	@Override
	protected void onCancelled(Pair<Exception, Result> result) {
		if (progressListener != null) {
			progressListener.dismiss();
		}
		// The error display casts the target to Context, so WeakTarget must be a Context here.
		if (result != null && result.first != null) {
			Utils.showCommonError((Context) mTarget.get(), result.first);
		}
	}
}
