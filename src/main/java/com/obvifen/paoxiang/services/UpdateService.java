/*
 * Downloads an APK update in the background and hands it to the system installer. Each start
 * derives the target file from ApkUpdateInfo's download directory, package name and server version
 * name, builds a progress notification around a RemoteViews layout, and runs updateRunnable on a
 * new thread. That thread calls downloadUpdateFile, which streams the HTTP body to the file while
 * refreshing the progress bar, then posts what 0 (success) or 1 (failure) to updateHandler. The
 * handler runs on the main thread, where it either opens the installer on the file or swaps in an
 * error notification, and stops the service in both cases.
 */
package com.obvifen.paoxiang.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.obvifen.commonlib.R;
import com.obvifen.paoxiang.models.ApkUpdateInfo;
import com.obvifen.paoxiang.tools.HttpTool;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	private RemoteViews remoteviews;
	private File updateDir = null;
	private File updateFile = null;
	/***** 更新notification *****/
	private int idNotification = 20050718;                    // 消息ID
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/********** UpdateService 生命周期 **********/
	// 0、Override Service onCreate 创建函数
	public void onCreate() {
		super.onCreate();
	}

	// 1、Override Service OnStart 启动函数
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}

	private void handleStart(Intent intent, int startId) {
		// With storage mounted but no download directory configured, the start returns before any
		// notification or download thread is created.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (TextUtils.isEmpty(ApkUpdateInfo.downloadDir)) {
				return;
			}
			updateDir = new File(ApkUpdateInfo.downloadDir);
			// For example, package com.example.app with server version 2.1 gives
			// com.example.app_2.1.apk inside the download directory.
			updateFile = new File(updateDir.getPath(), ApkUpdateInfo.packageName+"_"+ApkUpdateInfo.serverVersionName+".apk");
		}
		updateNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		remoteviews = new RemoteViews(getPackageName(), R.layout.notification_updateprogress);
		updateIntent = new Intent(this, MainActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(remoteviews).setContentIntent(updatePendingIntent).build();
		// The download runs off the main thread; its result reaches the UI only through
		// updateHandler.
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
	}

	// 2、 Override onBind
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/********** 线程定义 **********/
	class updateRunnable implements Runnable {
	    /**
	     * The message is obtained when the runnable is constructed, on the thread calling
	     * handleStart, and each run sends it once.
	     */
	    Message message = updateHandler.obtainMessage();
		public void run() {
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// An existing file is deleted and a missing one is created; either way
				// downloadUpdateFile then opens it for overwrite.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
	            } else {
	            	updateFile.delete();
	            }
				// 下载函数
	            boolean downloaded = downloadUpdateFile(ApkUpdateInfo.downloadURL, updateFile);
				// A false result, such as a length mismatch or a non-200 status, and any exception
				// thrown here both map to what 1.
				if (downloaded) {
					message.what = 0;
					updateHandler.sendMessage(message);
				} else {
					message.what = 1;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				message.what = 1;
				updateHandler.sendMessage(message);
			}
		}
	}

	/********** 函数定义 **********/
	/**
	 * @desc :            下载更新apk，并以进度条显示
	 * @param downloadUrl
	 *            : apk更新地址
	 * @param outFile
	 *            : 下载保存在本地的地址
	 */
	public boolean downloadUpdateFile(String downloadUrl, File outFile) throws Exception {
		// downloadCount counts progress updates posted so far and sets the threshold for the next
		// one; totalSize counts bytes written; updateTotalSize holds the Content-Length.
		int downloadCount = 0;
		long totalSize = 0;
		long updateTotalSize = 0;
		FileOutputStream fos = null;
		InputStream is = null;

		// 增加超时设置()
		int timeoutConnection = 10000;
		int timeoutSocket = 10000;
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpGet httpRequest = new HttpGet(downloadUrl);
		try {
			HttpResponse httpResponse = HttpTool.getHttpClient(this).execute(httpRequest);
			
			// 判断是否下载成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				// 获取文件大小
				updateTotalSize = httpResponse.getEntity().getContentLength();
				// 如获取长度为0或-1时退出
				if (updateTotalSize <= 0) {
					// A missing or zero Content-Length is treated as failure, because the progress
					// percentage divides by it and the final check compares against it.
					return false;
				}
				is = httpResponse.getEntity().getContent();
				// false truncates and overwrites the file instead of appending to it.
				fos = new FileOutputStream(outFile, false);
				
				// 每次读取的字节
				byte[] buf = new byte[4096];
				int ch = -1;
				// 读取到buf数组
				while ((ch = is.read(buf)) > 0) {
					// 从buf中得到读取的字节并向输出文件编写字节;
					fos.write(buf, 0, ch);
					totalSize += ch;
					// 下载进度
					if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
						// The first read always posts an update; after that one needs the
						// percentage to exceed downloadCount + 1. With 409600 bytes read 4096 at a
						// time (1% each), read 1 posts 1% and sets the count to 1, read 2 at 2% is
						// skipped, read 3 at 3% posts and sets it to 2, then each further percent
						// posts. A read that jumps several points raises the count by only one, so
						// later reads keep posting until it catches up.
						downloadCount += 1;
						int currProgress = (int) (totalSize * 100 / updateTotalSize);
						remoteviews.setProgressBar(R.id.update_progress_bar, 100, currProgress, false);
						remoteviews.setTextViewText(R.id.update_progress_desc, String.valueOf(currProgress)+"%");
						updateNotificationManager.notify(idNotification, updateNotification);
					}
				}
				// 关闭所有打开的流对象
				is.close();
				fos.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both normal completion and a caught exception, so streams opened before a
			// failed read are still closed.
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
		// 更新文件是否下载成功
		if (totalSize != updateTotalSize || updateTotalSize <= 0) {
			// Success needs every announced byte written: a stream cut short, a non-200 response
			// (both sizes stay 0) or an exception midway ends here with false.
			return false;
		} else {
			return true;
		}
	}
	/********** Handler声明 **********/
	private Handler updateHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 下载完毕后变换通知形式
				ToastUtil.showToastInfoSingle("安装包已经成功下载到 "+String.valueOf(updateDir), 2, false);
				// The progress notification uses the same idNotification, so this removes the
				// progress bar before the installer opens.
				updateNotificationManager.cancel(idNotification);// 取消该通知
				Uri uri = Uri.fromFile(updateFile);
				// The file URI with the package-archive MIME type opens the installer;
				// FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start
				// into.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);// 安装PackageInstaller
				stopSelf();
				break;
			case 1:
				// 下载失败
				updateNotification = new Notification.Builder(UpdateService.this).setSmallIcon(android.R.drawable.stat_notify_error)
						.setAutoCancel(true).setContentTitle(ApkUpdateInfo.appName).setContentText("下载失败")
						.setContentIntent(updatePendingIntent).build();
				// Reusing idNotification replaces the progress notification in place with an
				// auto-cancelling error notification that opens MainActivity when tapped.
				updateNotificationManager.notify(idNotification, updateNotification);
				stopSelf();
				break;
			// updateRunnable only ever sends 0 or 1; any other value just stops the service.
			default:
				stopSelf();
				break;
			}
		}
	};
}
