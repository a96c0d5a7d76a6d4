/*
 * Lets PXApplication bind TrackRecordService under Robolectric: the service's binder is registered
 * for its component, then the application's own onCreate runs, and the service is created last.
 */
package com.obvifen.paoxiang.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.obvifen.paoxiang.services.TrackRecordService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app under Robolectric: a device creates TrackRecordService when PXApplication binds it;
 * Robolectric needs that service handed to it before the bind, which happens in onCreate.
 */
public class TestPXApplication extends PXApplication {

	@Override
	public void onCreate() {
		ServiceController<TrackRecordService> service = Robolectric.buildService(TrackRecordService.class);
		// onBind is called on a service that is built but not yet created, and the binder it
		// returns is what the bind in super.onCreate receives.
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, TrackRecordService.class),
				service.get().onBind(null));
		super.onCreate();
		// The service's own onCreate runs only here, after the application has finished its setup.
		service.create();
	}
}
