/*
 * Keeps the application-wide instance in App.app and binds TrackRecordService as soon as the
 * process starts, storing the service object once the connection reports it. The three record
 * methods just forward to that stored service, so they only work after onServiceConnected has run;
 * before that, or after a disconnect, the field is null.
 */
package com.obvifen.paoxiang.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvifen.paoxiang.services.TrackRecordService;

/**
 * 应用入口：保存全局实例，并绑定轨迹记录服务
 */
public class PXApplication extends Application {
	private TrackRecordService trackRecordService;

	private ServiceConnection trackRecordConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to TrackRecordBinder, so the service must return that binder type
			// from its bind call.
			trackRecordService = ((TrackRecordService.TrackRecordBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			trackRecordService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		App.app = this;
		TrackRecordService.bindService(this, trackRecordConnection);
	}

	/**
	 * 开始或继续记录：前台通知、唤醒锁与定位
	 */
	public void startForeground() {
		trackRecordService.startForeground();
	}

	/**
	 * 暂停记录：退出前台并停止定位
	 */
	public void stopForegroundIn() {
		trackRecordService.stopForeground();
	}

	/**
	 * 结束记录
	 */
	public void stopForeground() {
		trackRecordService.stopForeground();
	}
}
