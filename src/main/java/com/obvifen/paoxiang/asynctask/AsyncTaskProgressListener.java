/*
 * Callback pair a background task uses to show and hide progress UI.
 */
package com.obvifen.paoxiang.asynctask;

public interface AsyncTaskProgressListener {
	void show();
	void dismiss();
}
