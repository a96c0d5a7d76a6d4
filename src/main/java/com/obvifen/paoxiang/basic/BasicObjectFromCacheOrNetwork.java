/*
 * Base for objects that load a JSON payload either from a local file cache or by HTTP GET on a
 * background task and decode it into a JSONObjectModel. Subclasses supply the url, the query
 * parameters and the decoding; both paths build the same encoded url from setURL and setPamarList.
 * request picks the path from isReadCache, reads the status field and, for a positive status, pads
 * fast loads up to 500 ms before decoding. The decoded model, or the exception, goes to the
 * listeners passed to request.
 */
package com.obvifen.paoxiang.basic;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.asynctask.WeakAsyncTask;
import com.obvifen.paoxiang.errors.ErrorMG;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.tools.HttpTool;
import com.obvifen.paoxiang.tools.Utils;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.FileTool;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public abstract class BasicObjectFromCacheOrNetwork<T extends BasicObjectFromCacheOrNetwork> implements Serializable {

	//http请求:
	public long timeRequest;/**< 发送请求的时间 */
	
	/*联网模式下的参数*/
	protected HttpGet httpget = null;
	/**
	 * Holds the latest task; a new request replaces it without cancelling the old one.
	 */
	protected WeakAsyncTask<String, String, JSONObjectModel, Context> wat = null;
	/**
	 * Written on the background thread from the isReadCache argument of the current request.
	 */
	private boolean isReadDataCache;/**< 是否加载缓存 */
	
	private JSONObjectModel decode(Context context, String jsonString)
			throws Exception {
		return onDecodeJsonString(context, jsonString);
	}
	
	//联网则操作httpget
	private String getNetworkResult(Context target, String... params) throws Exception {
		String url = setURL();
		List<NameValuePair> nvps = setPamarList(params);
		
		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(target, "HD_10002");
		}
		
		// The url is checked both before and after encoding.
		url = Utils.encodeUrl(url, nvps);
		
		
		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(target, "HD_10002");
		}
		
		if (!CommonTool.checkNetWorkStatus(target)) {
			throw ErrorMG.throwError(target, "HD_10006");
		} 
		
		httpget = new HttpGet(url);

		return HttpTool.get(target, httpget);
	}
	
	/**
	 * Cache path: no network check, and the result is null when nothing is cached locally.
	 */
	private String getCacheResult(Context target, int cacheLoc, String fileName, String... params) throws Exception {
		String url = setURL();
		List<NameValuePair> nvps = setPamarList(params);
		
		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(target, "HD_10002");
		}
		url = Utils.encodeUrl(url, nvps);
		
		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(target, "HD_10002");
		}
		
		Object o = FileTool.getFileCacheOnlyFromLocal(url, cacheLoc, target, 0, fileName);
		if (o != null)
			return (String) o;
		else
			return null;
	}

	public void request(
			Context target,
			AsyncTaskProgressListener progressListener,
			AsyncTaskResultListener<JSONObjectModel> resultListener, final long time,
			final int cacheLoc, final boolean isReadCache, final String fileName,
			final String... params) throws Exception {
		// The caller's timestamp is stored here; nothing below reads it.
		timeRequest=time;
		wat = new WeakAsyncTask<String, String, JSONObjectModel, Context>(
				target, progressListener, resultListener) {

			@Override
			public JSONObjectModel executeInBackground(Context target,
					String... params) throws Exception {
				JSONObjectModel model;
				
				isReadDataCache = isReadCache;
				if(isReadDataCache){
					long startLoadtime = System.currentTimeMillis();
					String jsonStr = getCacheResult(target, cacheLoc, fileName, params);
					long endLoadtime = System.currentTimeMillis();
					// Parsing here only reads status; org.json throws if the text is not an object
					// or lacks an integer status.
					JSONObject obj = new JSONObject(jsonStr);
					int status = obj.getInt("status");
					// Tops a load of 1 to 499 ms up to 500 ms: a 120 ms load sleeps 380 ms. Loads of
					// 0 ms or 500 ms and more get no delay.
					if (status > 0) { // 加载过快时补足延时
						long sleeptime = 500;
						if (endLoadtime - startLoadtime > 0 && endLoadtime - startLoadtime < sleeptime) {
							Thread.sleep(sleeptime - (endLoadtime - startLoadtime));
						}
					}
					// The string is parsed again by the subclass hook, which builds the returned
					// model.
					model = decode(target, jsonStr);
				}else{
					// The network path always waits 500 ms first, then pads the same way: a 120 ms
					// fetch sleeps another 380 ms, about 1000 ms in all.
					Thread.sleep(500);
					long startLoadtime = System.currentTimeMillis();
					String jsonStr = getNetworkResult(target, params);
					long endLoadtime = System.currentTimeMillis();
					JSONObject obj = new JSONObject(jsonStr);
					int status = obj.getInt("status");
					if (status > 0) { // 加载过快时补足延时
						long sleeptime = 500;
						if (endLoadtime - startLoadtime > 0 && endLoadtime - startLoadtime < sleeptime) {
							Thread.sleep(sleeptime - (endLoadtime - startLoadtime));
						}
					}
					model = decode(target, jsonStr);
				}
				
				return model;
			}

		};
		// params travel through the task and reach the hooks as the background step's own params
		// argument.
		wat.execute(params);
	}
	
	/**
	 * All three hooks run on the background thread, inside executeInBackground.
	 */
	protected abstract JSONObjectModel onDecodeJsonString(Context context,
			String jsonString) throws Exception; // 解析json字符串

	protected abstract List<NameValuePair> setPamarList(String... params)
			throws Exception; // 传递参数给 Url 参数中

	protected abstract String setURL() throws Exception; // 设置Url值
}
