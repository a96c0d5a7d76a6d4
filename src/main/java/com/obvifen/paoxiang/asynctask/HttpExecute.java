/*
 * Runs one HTTP request per call on a background WeakAsyncTask, choosing GET or one of four POST
 * styles by httpType. execute first aborts any unfinished earlier request, then starts a task
 * whose background step checks the url and network, asks the ExecuteListener for parameters and
 * sends the request through HttpTool. The request object is kept in a field while it runs so
 * interruptRequest can abort it. Results and errors reach the listeners handed to the task.
 */
package com.obvifen.paoxiang.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.tools.HttpTool;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.tools.Utils;
import com.obvifen.paoxiang.utils.CommonTool;

import java.util.List;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

//该类目前只支持串行执行
public class HttpExecute {
	
	/**
	 * Fixed at construction: 0 sends a GET with parameters in the query, 1 to 4 send POSTs through
	 * different HttpTool methods, and any other value sends nothing and yields null.
	 */
	private int httpType;
	private String url;
	private List<NameValuePair> nvps;

	private WeakAsyncTask<String, String, String, Context> wat = null;
	/**
	 * These request fields are written by the background task and read by interruptRequest, so an
	 * abort can reach the request while it is running.
	 */
	private HttpGet httpget = null;
	private HttpPost httppost = null;
	private PostMethod postmethod = null;
	private String uploadfile;
	private String uploadfilename;
	private ExecuteListener listener;
	
	public HttpExecute(int httpType, String url, String uploadfilename, String uploadfile) {
		this.url = url;
		this.uploadfilename = uploadfilename;
		this.uploadfile = uploadfile;
		this.httpType = httpType;
	}
	
	public void execute(Context target,
			ExecuteListener listener,
			AsyncTaskProgressListener progressListener,
			AsyncTaskResultListener<String> resultListener) {
		
		this.listener = listener;
		
		// Without this, an older task would keep running after wat is replaced and could no longer
		// be aborted through this object.
		interruptRequest();
		
		wat = new WeakAsyncTask<String, String, String, Context>(target, progressListener, resultListener) {
			@Override
			public String executeInBackground(Context target, String... params)
					throws Exception {
				
				// An empty url returns null here, so the HD_10002 check in doInBack is not reached
				// on this path.
				if(!TextUtils.isEmpty(url))
					return doInBack(target, httpType);
				else
					return null;
			}
		};
		wat.execute();
	}
	
	private String doInBack(Context target, int httpType) throws Exception {
		String result = null;
		
		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(target, "HD_10002");
		}
		
		// The network check follows the url check, so an empty url reports HD_10002 even when
		// offline.
		if (!CommonTool.checkNetWorkStatus(target)) {
			throw ErrorMG.throwError(target, "HD_10006");
		}
		
		// Parameters are fetched on the background thread on every run; with no listener, nvps
		// keeps whatever a previous run stored, null at first.
		if(listener!=null)
			nvps = listener.setNVPParameter();

		switch (httpType) {
		case 0:
			// Encoded into a local, so a later run on this instance starts from the plain url.
			String getUrl = Utils.encodeUrl(url, nvps);
			L.d("联网路径：",getUrl);
			httpget = new HttpGet(getUrl);
			result = HttpTool.get(target, httpget);
			break;
		case 1:
			httppost = new HttpPost(url);
			result = HttpTool.post_file(target, nvps, uploadfile, httppost);
			break;
		case 2:
			httppost = new HttpPost(url);
			result = HttpTool.post_text(target, nvps, httppost);
			break;
		// Case 3 uses a commons-httpclient PostMethod; the other POST cases use HttpPost.
		case 3:
			postmethod = new PostMethod(url);
			result = HttpTool.post_with_postMethod(target, uploadfile, uploadfilename, nvps, postmethod);
			break;
		case 4:
			httppost = new HttpPost(url);
			result = HttpTool.post_with_contentBody(target, uploadfile, uploadfilename, nvps, httppost);
			break;
		default:
			break;
		}
		return result;
	}
	
	public void interruptRequest() {
		// Acts only while the task is unfinished; httpType decides which request field is aborted
		// and cleared.
		if(wat != null && wat.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			switch (httpType) {
			case 0:
				if(httpget != null) {
					httpget.abort();
					httpget = null;
				}
				break;
			case 1:
				if(httppost != null) {
					httppost.abort();
					httppost = null;
				}
				break;
			case 2:
				if(httppost != null) {
					httppost.abort();
					httppost = null;
				}
				break;
			case 3:
				if(postmethod != null) {
					postmethod.abort();
					// PostMethod also has its connection released after the abort, which the
					// HttpPost cases do not do.
					postmethod.releaseConnection();
					postmethod = null;
				}
				break;
			case 4:
				if(httppost != null) {
					httppost.abort();
					httppost = null;
				}
				break;
			default:
				break;
			}

			wat.cancel(true);
			// Clearing wat makes further calls no-ops until execute starts a new task.
			wat = null;
		}
	}
	
	/**
	 * Supplies request parameters; called once per run from the background thread.
	 */
	public interface ExecuteListener {
		public List<NameValuePair> setNVPParameter();
	}
}
