/*
 * Sends the app's HTTP requests and returns each response body as a UTF-8 string. getHttpClient
 * lazily builds one shared Apache HttpClient with pooled, thread-safe connections. get, post_text,
 * post_file and post_with_contentBody each take that client, execute the caller's request object,
 * and read the body only on status 200. Other statuses and I/O failures become ErrorMG errors.
 * post_with_postMethod instead builds a separate commons-httpclient client for each call, and
 * every request method aborts the caller's request object in its finally block.
 */
package com.obvifen.paoxiang.tools;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.paoxiang.config.Configer;
import com.obvifen.paoxiang.errors.ErrorMG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类，包括生成httpClient和get,post相关方法
 * 
 */
public class HttpTool {
	/**
	 * Built on the first getHttpClient call and then reused for the life of the process by every
	 * request method except post_with_postMethod.
	 */
	private static HttpClient httpClient = null;

	/**
	 * 获取共享的httpClient
	 * 
	 * @param context
	 * @return
	 */
	public static HttpClient getHttpClient(Context context) {
		// Passes null and -1, which the three-argument overload never reads.
		return getHttpClient(context, null, -1);
	}

	/**
	 * synchronized保证只创建一个httpClient
	 * 
	 * @param context
	 * @param hostname
	 *            未使用
	 * @param port
	 *            未使用
	 * @return
	 */
	public static synchronized HttpClient getHttpClient(Context context, String hostname, int port) {
		// The whole method is synchronized, so only the first caller builds the client and every
		// later caller gets the same instance.
		if (httpClient == null) {
			if (httpClient == null) {
				HttpParams params = new BasicHttpParams();
				// How long, in milliseconds, a request waits for a free pooled connection from the
				// manager before failing.
				ConnManagerParams.setTimeout(params, 1000L);

				// Set the maximum number of connections per host
				ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

				// Set the maximum number of total connections
				ConnManagerParams.setMaxTotalConnections(params, 20);

				// Set the connection and read timeouts
				HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
				// Connect timeout is 5 s and read timeout is 10 s. A read that stalls longer
				// throws SocketTimeoutException, which the request methods map to HD_10004.
				HttpConnectionParams.setSoTimeout(params, 10 * 1000);

				HttpConnectionParams.setTcpNoDelay(params, true);
				// POST bodies are held back until the server answers the Expect: 100-continue
				// header or the client's wait for that answer runs out.
				HttpProtocolParams.setUseExpectContinue(params, true);
				HttpConnectionParams.setStaleCheckingEnabled(params, false);

				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				// With redirects off, a 3xx reply is not followed; it reaches each method's status
				// switch and falls into its default branch.
				HttpClientParams.setRedirecting(params, false);

				String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
				HttpProtocolParams.setUserAgent(params, userAgent);

				HttpConnectionParams.setTcpNoDelay(params, true);

				// 8 KB socket buffer per connection.
				final int SOCKET_BUFFER_SIZE = 8 * 1024;
				HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

				// Register standard protocols.
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				// The thread-safe manager enforces the 10-per-route and 20-total limits set above
				// and lets several threads share this one client.
				ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schReg);

				// Create an HttpClient with the ThreadSafeClientConnManager.
				// This connection manager must be used if more than one thread will
				// be using the HttpClient.
				httpClient = new DefaultHttpClient(manager, params);
			}
		}
		return httpClient;
	}

	/**
	 * get
	 * 
	 * @param context
	 * @param httpget
	 * @return
	 * @throws ErrorMG
	 */
	public static String get(Context context, HttpGet httpget) throws ErrorMG {
		String result = null;
		HttpClient httpclient = getHttpClient(context);
		try {
			/************************************
			 * 支持gzip解压, 节约数据流量
			 ************************************/
			httpget.setHeader("Accept-Encoding", "gzip, deflate");
			// The request goes to whatever address Configer.serverUrl returns for the caller's URI
			// string, not to the URI exactly as the caller set it.
			httpget.setURI(URI.create(Configer.serverUrl(httpget.getURI().toString())));

			// Runs on the shared client; the status line then picks how the body is handled.
			HttpResponse response = httpclient.execute(httpget);

			StatusLine status = response.getStatusLine();

			int statusCode = status.getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				// Get hold of the response entity
				// If the response does not enclose an entity, there is no need
				// to worry about connection release

				/************************************************
				 * 返回数据为gzip压缩时先解压
				 ************************************************/
				Header header = response.getLastHeader("Content-Encoding");
				// The match is a case-insensitive substring test on the last Content-Encoding
				// header. For example, "GZIP" lowercases to "gzip" at index 0, so the body is
				// unzipped, while "deflate" takes the plain branch and is read as raw bytes.
				if (header != null && header.getValue() != null && TextUtils.indexOf(header.getValue().toLowerCase(), "gzip") >= 0) {
					InputStream in = response.getEntity().getContent();
					GZIPInputStream gzin = new GZIPInputStream(in);
					// readStream closes gzin, which also closes the wrapped stream before
					// in.close() runs.
					byte[] data = readStream(gzin);
					in.close();
					result = new String(data, "UTF-8");
				} else {
					InputStream in = response.getEntity().getContent();
					byte[] data = readStream(in);
					in.close();
					result = new String(data, "UTF-8");
				}

				// 输出返回结果
				L.d("HTTP_GET_result: ", result);
				break;

			// The ParseException thrown for 401, 404 and 500 is an unchecked exception. The catch
			// (Exception) clause below turns it into an ErrorMG built from its message.
			case HttpStatus.SC_UNAUTHORIZED:
				// The authentication scheme requested is not supported by this
				// recipient
				response.getEntity().consumeContent();
				throw new ParseException(response.getStatusLine().toString());

			case HttpStatus.SC_NOT_FOUND:
				// The requested resource is not available.
				response.getEntity().consumeContent();
				throw new ParseException(response.getStatusLine().toString());

			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				response.getEntity().consumeContent();
				L.e("HTTP_GET", "URL Error 500: " + httpget.getURI());
				throw new ParseException("Baikeguancha is down. Try again later.");

			// Covers every status not handled above, redirects included, and passes the number as
			// text, e.g. "302", to ErrorMG.
			default:
				L.d("HTTP_GET", statusCode);
				response.getEntity().consumeContent();
				throw ErrorMG.throwError(context, String.valueOf(statusCode));
			}

		} catch (ClientProtocolException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10004");
		} catch (ConnectTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10003");
		} catch (IOException e) {
			throw ErrorMG.throwError(context, "HD_10006");
		} catch (Exception e) {
			throw ErrorMG.throwError(e.getMessage());
		} finally {
			// Runs on success too, after the body has already been copied into result.
			httpget.abort();
		}
		return result;
	}

	/**
	 * post text参数
	 * 
	 * @param context
	 * @param params
	 * @param httpPost
	 * @return
	 * @throws ErrorMG
	 */
	public static String post_text(Context context, List<NameValuePair> params, HttpPost httpPost) throws ErrorMG {
		String result = null;
		HttpClient httpclient = getHttpClient(context);

		// The URI is rewritten outside the try block, so an IllegalArgumentException from
		// URI.create reaches the caller without being turned into an ErrorMG.
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.setURI(URI.create(Configer.serverUrl(httpPost.getURI().toString())));

		try {
			// With null params the POST is sent with no body.
			if (params != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			HttpResponse httpResponse = httpclient.execute(httpPost);

			StatusLine status = httpResponse.getStatusLine();
			int statusCode = status.getStatusCode();

			switch (statusCode) {
			case HttpStatus.SC_OK:
				// Reads the whole body in one step. This method sets no Accept-Encoding header and
				// does no gzip handling, unlike get.
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

				// 输出返回结果
				L.d("HTTP_POST_TEXT_result: ", result);

				break;

			default:
				httpResponse.getEntity().consumeContent();
				L.d("HTTP_POST_TEXT", statusCode);
				throw ErrorMG.throwError(context, String.valueOf(statusCode));
			}
		} catch (UnsupportedEncodingException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (ClientProtocolException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10004");
		} catch (ConnectTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10003");
		} catch (IOException e) {
			L.e(HttpTool.class.getSimpleName(), e);
			throw ErrorMG.throwError(context, "HD_10006");
		} catch (Exception e) {
			throw ErrorMG.throwError(e.getMessage());
		} finally {
			httpPost.abort();
		}
		return result;
	}

	/**
	 * 手动生成post请求参数
	 * 
	 * @param context
	 * @param pairs
	 *            post参数
	 * @param filePath
	 *            文件路径
	 * @param httpPost
	 * @return
	 * @throws ErrorMG
	 */
	public static String post_file(Context context, List<NameValuePair> pairs, String filePath, HttpPost httpPost) throws ErrorMG {
		String result = null;
		InputStream in = null;
		HttpClient httpclient = getHttpClient(context);
		// The body bytes built by Utils below are sent unchanged under this header, so their part
		// separators have to use this boundary. This method sends to the caller's URI as given,
		// without Configer.serverUrl.
		httpPost.setHeader("Content-Type", "multipart/form-data; boundary=------------------5017d5f06ada3");
		byte[] data = null;
		// 50 KB is only the starting capacity; the buffer grows as the file is appended.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 50);

		// Form parameters are written into the buffer before the file content.
		Utils.paramToUpload(bos, pairs);

		try {
			in = new FileInputStream(filePath);
			Utils.imageContentToUpload(bos, in);
		} catch (FileNotFoundException e1) {
			throw ErrorMG.throwError(e1.getMessage());
		}
		// The whole multipart body, file included, is held in memory as one byte array.
		data = bos.toByteArray();

		try {
			bos.close();
		} catch (IOException e) {
			throw ErrorMG.throwError(context, "HD_10006");
		}
		// A byte-array entity has a known length, so the request is sent with a Content-Length
		// header.
		ByteArrayEntity formEntity = new ByteArrayEntity(data);
		httpPost.setEntity(formEntity);

		try {
			HttpResponse httpResponse = httpclient.execute(httpPost);

			StatusLine status = httpResponse.getStatusLine();

			int statusCode = status.getStatusCode();

			switch (statusCode) {
			case HttpStatus.SC_OK:
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

				// 输出返回结果
				L.d("HTTP_POST_PIC_result: ", result);

				break;

			default:
				L.d("HTTP_POST_TEXT", statusCode);
				httpResponse.getEntity().consumeContent();
				throw ErrorMG.throwError(context, String.valueOf(statusCode));
			}
		} catch (UnsupportedEncodingException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (ClientProtocolException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10004");
		} catch (ConnectTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10003");
		} catch (IOException e) {
			throw ErrorMG.throwError(context, "HD_10006");
		} catch (Exception e) {
			throw ErrorMG.throwError(e.getMessage());
		} finally {
			httpPost.abort();
		}
		return result;
	}

	/**
	 * 使用multipartEntity代替原httppost中httpEntity
	 * 
	 * @param context
	 * @param filePath
	 * @param fileUploadname
	 * @param pairs
	 * @param httppost
	 * @return
	 * @throws ErrorMG
	 */
	public static String post_with_contentBody(Context context, String filePath, String fileUploadname, List<NameValuePair> pairs, HttpPost httppost) throws ErrorMG {
		String result = null;
		HttpClient httpclient = getHttpClient(context);
		// The file's existence is not checked here. FileBody opens the file only when the entity
		// is written during execute, so a missing file surfaces there as an IOException and maps
		// to HD_10006.
		File file = new File(filePath);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		// The file part goes first, then one text part per pair in list order. With a null or
		// empty list, only the file is sent.
		mpEntity.addPart(fileUploadname, cbFile);

		// 多参数场合
		if (pairs != null && pairs.size() > 0) {
			for (NameValuePair pair : pairs) {
				try {
					// Each value is encoded as UTF-8 text.
					mpEntity.addPart(pair.getName(), new StringBody(pair.getValue(), java.nio.charset.Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					throw ErrorMG.throwError(e.getMessage());
				}
			}
		}

		httppost.setEntity(mpEntity);

		try {
			// Sent to the caller's URI as given; Configer.serverUrl is not applied in this method.
			HttpResponse response = httpclient.execute(httppost);

			StatusLine status = response.getStatusLine();

			int statusCode = status.getStatusCode();

			switch (statusCode) {
			case HttpStatus.SC_OK:
				result = EntityUtils.toString(response.getEntity(), "UTF-8");

				// 输出返回结果
				L.d("HTTP_POST_WITH_CONTENTBODY_result: ", result);

				break;

			default:
				L.d("HTTP_POST_WITH_CONTENTBODY", statusCode);
				response.getEntity().consumeContent();
				throw ErrorMG.throwError(context, String.valueOf(statusCode));
			}
		} catch (ClientProtocolException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10004");
		} catch (ConnectTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10003");
		} catch (IOException e) {
			throw ErrorMG.throwError(context, "HD_10006");
		} catch (Exception e) {
			throw ErrorMG.throwError(e.getMessage());
		} finally {
			httppost.abort();
		}
		return result;
	}

	/**
	 * 使用 PostMethod 进行post请求
	 * 
	 * @param context
	 * @param filePath
	 * @param fileUploadname
	 * @param pairs
	 * @param filePost
	 * @return
	 */
	public static String post_with_postMethod(Context context, String filePath, String fileUploadname, List<NameValuePair> pairs, PostMethod filePost) throws ErrorMG {
		String result = null;
		// A new client for each call, so none of the shared client's pool limits, timeouts or user
		// agent apply. Only the 5 s connection timeout set below is configured.
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();

		try {
			Part[] parts = null;
			// One slot for the file plus one per pair. For example, two pairs give an array of 3,
			// with the file at index 0 and the pairs at 1 and 2.
			int partsSize = 1;

			if (pairs != null) {
				partsSize += pairs.size();
			}
			parts = new Part[partsSize];
			// FilePart throws FileNotFoundException at construction if the file is missing, which
			// the first catch clause turns into an ErrorMG.
			parts[0] = new FilePart(fileUploadname, new File(filePath));

			if (pairs != null) {
				for (int i = 0; i < pairs.size(); i++) {
					NameValuePair pair = pairs.get(i);
					parts[i + 1] = new StringPart(pair.getName(), pair.getValue(), "utf-8");
				}
			}

			// MultipartRequestEntity builds its own boundary and Content-Type from the parts and
			// the method's params.
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));

			client.getHttpConnectionManager().getParams().setConnectionTimeout(5 * 1000);
			// executeMethod returns the numeric status code. It is compared with org.apache.http's
			// SC_OK, which is also 200.
			int status = client.executeMethod(filePost);

			if (status == HttpStatus.SC_OK) {
				result = filePost.getResponseBodyAsString();
				// 输出返回结果
				L.d("HTTP_POST_WITH_POSTMETHOD_result: ", result);
			} else {
				L.d("HTTP_POST_WITH_POSTMETHOD", status);
				throw ErrorMG.throwError(context, String.valueOf(status));
			}
		} catch (FileNotFoundException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (HttpException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (ClientProtocolException e) {
			throw ErrorMG.throwError(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10004");
		} catch (ConnectTimeoutException e) {
			throw ErrorMG.throwError(context, "HD_10003");
		} catch (IOException e) {
			throw ErrorMG.throwError(context, "HD_10006");
		} catch (Exception e) {
			throw ErrorMG.throwError(e.getMessage());
		} finally {
			// releaseConnection hands the connection back to this call's client after the abort.
			filePost.abort();
			// 释放连接
			filePost.releaseConnection();
		}
		return result;
	}

	/**
	 * 解压后的inputstream转化为byte字节数组
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Each pass copies however many bytes read returned, at most 1024, until read returns -1
		// at end of stream.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		// Closes the caller's stream as well, so get's later in.close() is a second close.
		inStream.close();
		return data;
	}
}
