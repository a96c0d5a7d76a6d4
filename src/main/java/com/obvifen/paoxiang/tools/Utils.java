/*
 * Helpers for building HTTP requests. They append encoded query parameters to a URL, write
 * multipart/form-data parts into an in-memory body, and toast an async task's error. Both
 * multipart writers use BOUNDARY. paramToUpload must run before imageContentToUpload, because the
 * latter appends the closing boundary.
 */
package com.obvifen.paoxiang.tools;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Utils {

	/**与 HttpTool.post_file 中 Content-Type 的 boundary 一致*/
	private static final String BOUNDARY = "------------------5017d5f06ada3";

	/**
	 * 把参数编码后拼到 url 的查询串上
	 */
	public static String encodeUrl(String url, List<NameValuePair> nvps) {
		// A null or empty url, or no parameters, returns url unchanged.
		if (TextUtils.isEmpty(url) || nvps == null || nvps.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nvps, "UTF-8");
	}

	/**
	 * 提示异步任务的出错信息
	 */
	public static void showCommonError(Context context, Exception e) {
		if (context == null || e == null) {
			return;
		}
		String msg = e.getMessage();
		// When the message is empty, the toast shows the exception's toString, which starts with
		// its class name.
		ToastUtil.showToastInfoSingle(TextUtils.isEmpty(msg) ? e.toString() : msg, 1, true);
	}

	/**
	 * 以 multipart 格式写入文本参数
	 */
	public static void paramToUpload(ByteArrayOutputStream bos, List<NameValuePair> pairs) {
		if (pairs == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Each pair becomes its own part. A null value is appended as the text "null".
		for (NameValuePair pair : pairs) {
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"\r\n\r\n");
			sb.append(pair.getValue()).append("\r\n");
		}
		write(bos, sb.toString());
	}

	/**
	 * 以 multipart 格式写入文件内容，并写入结束分隔符
	 */
	public static void imageContentToUpload(ByteArrayOutputStream bos, InputStream in) {
		write(bos, "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"upload.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n");
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
		} catch (IOException e) {
			L.e(Utils.class.getSimpleName(), e);
		}
		// The closing boundary is written even after a read error, so the body always ends with
		// the final delimiter.
		write(bos, "\r\n--" + BOUNDARY + "--\r\n");
	}

	private static void write(ByteArrayOutputStream bos, String text) {
		try {
			// Text is encoded as UTF-8. A write failure is only logged.
			bos.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			L.e(Utils.class.getSimpleName(), e);
		}
	}
}
