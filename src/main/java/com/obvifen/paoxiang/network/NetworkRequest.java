/*
 * Creates one HttpExecute at construction. On execute, it passes HttpExecute the parameters, a
 * progress listener that shows nothing, and a result listener that parses the reply as JSON. A
 * reply that is not valid JSON goes to errorListener, the same as a transport failure. None of the
 * three listeners is checked for null, so all must be given.
 */
package com.obvifen.paoxiang.network;

import android.content.Context;

import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.HttpExecute;
import com.obvifen.paoxiang.utils.CommonTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server request through HttpExecute, with the reply sorted into three outcomes: success
 * (status 1), error (the request itself failed) and fail (status 0 with the server's error).
 * The request's parameters come from the success listener when it is also an
 * HttpExecute.ExecuteListener (the listener that knows the values); otherwise none are sent.
 */
public class NetworkRequest {

	private HttpExecute httpExecute;

	public NetworkRequest(int httpType, String url, String uploadfilename, String uploadfile) {
		httpExecute = new HttpExecute(httpType, url, uploadfilename, uploadfile);
	}

	public void execute(final Context context, final SuccessListener successListener,
			final ErrorListener errorListener, final FailListener failListener) {
		// For example, PhoneCheckSuccessListener implements both interfaces, so its
		// setNVPParameter list supplies the telephone parameter.
		HttpExecute.ExecuteListener parameters = successListener instanceof HttpExecute.ExecuteListener
				? (HttpExecute.ExecuteListener) successListener : null;
		httpExecute.execute(context, parameters, new AsyncTaskProgressListener() {
			@Override
			public void show() {
			}

			@Override
			public void dismiss() {
			}
		}, new AsyncTaskResultListener<String>() {
			@Override
			public void onAsyncTaskSuccess(String json) {
				JSONObject jo;
				try {
					jo = new JSONObject(json);
				} catch (JSONException e) {
					errorListener.onError(e);
					return;
				}
				// optInt returns 0 when status is missing or not a number, so any reply other than
				// exactly 1 takes the fail path.
				if (jo.optInt("status") == 1) {
					successListener.onSuccess(jo.opt("result"));
					return;
				}
				// 2001 carries its own text; other codes are looked up (null when unknown).
				JSONObject joError = jo.optJSONObject("error");
				// A reply without an error object gives code 0, which is then looked up through
				// CommonTool.getErrorCode like any other code.
				int code = joError == null ? 0 : joError.optInt("code");
				// joError cannot be null on the 2001 branch, because code is 0 whenever joError is
				// missing.
				String message = code == 2001 ? joError.optString("extra")
						: CommonTool.getErrorCode(context, code);
				failListener.onFail(code, message);
			}

			@Override
			public void onAsyncTaskFailure(Exception error) {
				errorListener.onError(error);
			}
		});
	}

	public interface SuccessListener {
		/** result: the reply's "result" value (may be null). */
		void onSuccess(Object result);
	}

	public interface ErrorListener {
		void onError(Exception error);
	}

	public interface FailListener {
		/** message: the server's text for the error, or null when none is known. */
		void onFail(int code, String message);
	}
}
