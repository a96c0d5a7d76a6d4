/*
 * Keeps track recording alive in the background: clients bind through the static bindService
 * helper and reach the instance through TrackRecordBinder.getService. startForeground posts a
 * notification, takes a wake lock and subscribes locationCallback to MyLocationManager, whose
 * fixes append normal points to the current track in TrackPointDb while TrackManager reports
 * recording. stopForeground undoes the same three steps, so the two calls come in pairs, and both
 * rely on onCreate having created the wake lock helper.
 */
package com.obvifen.paoxiang.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.obvifen.commonlib.R;
import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.io.db.TrackPointDb;
import com.obvifen.paoxiang.logic.manager.MyLocationManager;
import com.obvifen.paoxiang.logic.manager.TrackManager;
import com.obvifen.paoxiang.models.models.TrackPointStatus;
import com.obvifen.paoxiang.ui.activitys.plan.RunningActivity;
import com.obvifen.paoxiang.utils.WakeLockUtil;

public class TrackRecordService extends Service{
	private WakeLockUtil wakeLockUtil;
	private MyLocationManager.LocationCallback locationCallback = new MyLocationManager.LocationCallback() {
		
		@Override
		public void locationChanged(Location newLoc) {
			// Fixes still arrive while listening is active but recording is off; they are dropped
			// here, so points are only added during a recording.
			if(TrackManager.getInstance().isTrackRecording()){
				TrackPointDb.getInstance().addTrackPointToCurTrack(TrackPointStatus.normal);
			}
		}
	};
	
	public TrackRecordService() {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		wakeLockUtil = new WakeLockUtil(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public static void bindService(Context context,ServiceConnection conn){
		Intent intent = new Intent(context,TrackRecordService.class);
		// Binding through the application context ties the connection to the app rather than to
		// the calling activity, so the matching unbindService call must use the application
		// context too; BIND_AUTO_CREATE creates the service on the first bind.
		context.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	public class TrackRecordBinder extends Binder {

        public TrackRecordService getService() {
            return TrackRecordService.this;
        }
    } 
	 
    // This is the object that receives interactions from clients.
    public TrackRecordBinder mBinder = new TrackRecordBinder();
	 
	public void startForeground(){
	    Intent notificationIntent = new Intent();
        notificationIntent.putExtra("enter_from","track_record_service");
        notificationIntent.setClass(this, RunningActivity.class);
	    // Tapping the notification opens RunningActivity with enter_from set to
	    // track_record_service; request code 0 and no flags are used.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	    Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.logo_icon)
	    		.setTicker(App.getResources().getString(R.string.track_recording)).setWhen(System.currentTimeMillis())
	    		.setContentTitle(App.getResources().getString(R.string.app_name))
	    		.setContentText(App.getResources().getString(R.string.click_to_see_details)).setContentIntent(pendingIntent).build();
	    // The same notification is removed again by stopForeground(true); the wake lock and
	    // location listening start only after the service is in the foreground.
	    startForeground(1, notification);
	    wakeLockUtil.acquireWakeLock();
	    MyLocationManager.getInstance().registLocationCallback(locationCallback);
	    MyLocationManager.getInstance().startListenLocation();
	}
	
	public void stopForeground(){
		stopForeground(true);
		wakeLockUtil.releaseWakeLock();
		MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
		MyLocationManager.getInstance().stopListenLocation();
	}
}
