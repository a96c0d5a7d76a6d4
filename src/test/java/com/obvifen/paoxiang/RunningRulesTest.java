/*
 * Tests the rules under the running screens directly, without going through them. It checks how
 * MyLocationManager filters incoming positions, how the server numbers two tracks' checkpoints,
 * and how RunningWatchCtrlView's start, pause, resume and stop drive TrackManager's recording.
 * From that recording it checks point statuses, totals and path splitting. at() feeds positions
 * through the shadow LocationManager and keeps two clocks, so a location's own time can move
 * freely while deliveries stay in order. The last test restarts the app with an unusable database
 * folder and checks that the existing track survives.
 */
package com.obvifen.paoxiang;

import static com.obvifen.paoxiang.AppTestSupport.idle;
import static com.obvifen.paoxiang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.constant.PathConstants;
import com.obvifen.paoxiang.asynctask.AsyncTaskProgressListener;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.io.db.TrackDb;
import com.obvifen.paoxiang.logic.manager.MyLocationManager;
import com.obvifen.paoxiang.logic.manager.TrackManager;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PathConfig;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.models.models.RecordStatus;
import com.obvifen.paoxiang.models.models.TrackPointStatus;
import com.obvifen.paoxiang.ui.activitys.plan.PlanTrackCheckpointListObject;
import com.obvifen.paoxiang.ui.views.RunningWatchCtrlView;
import com.obvifen.paoxiang.utils.dbmodel.TrackPointUtil;
import com.obvifen.paoxiang.utils.location.LocationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules the running jobs rest on: the fix filter, checkpoint numbering, track points and totals. */
@RunWith(RobolectricTestRunner.class)
public class RunningRulesTest {
	/**
	 * clock is each location's own time, advanced by the caller's after value, which may be
	 * negative. elapsed is the delivery time and always grows by 60000 ms per call.
	 */
	private long clock = System.currentTimeMillis(), elapsed = 0;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		// Positions reach the location manager only through an enabled GPS provider.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void locationKeepsAccurateFixesAndDropsJumps() throws Exception {
		// 0.001 degrees of latitude is about 111 m, which the later steps of this test rely on.
		assertEquals(111.03, LocationUtil.getDistance(40.0, 116.3, 40.001, 116.3), 0.1); // on the WGS84 ellipsoid
		final List<Location> got = new ArrayList<Location>();
		// Collects every location the manager accepts and passes on, so dropped ones never appear.
		MyLocationManager.getInstance().registLocationCallback(new MyLocationManager.LocationCallback() {
			@Override
			public void locationChanged(Location newLoc) {
				got.add(newLoc);
			}
		});
		MyLocationManager.getInstance().startListenLocation();

		Location first = at(40.0, 116.3, 10, 60000);
		// Dropped for its accuracy alone; it is also close to the first position.
		at(40.0001, 116.3, 150, 60000); // accuracy worse than 100 m
		// The second position was dropped, so this one is compared with the first: 0.05 degrees,
		// about 5550 m in 70 s, is roughly 79 m/s, and it is dropped.
		at(40.05, 116.3, 10, 10000); // 5.5 km in 70 s since the first
		// 130 s after the first and 111 m away, under 1 m/s; an accuracy of exactly 100 m is still
		// kept.
		Location walked = at(40.001, 116.3, 100, 60000); // 111 m from the first, just accurate enough
		// Its time is 150 s before the last kept position, even 20 s before the first, so it is
		// dropped.
		at(40.0011, 116.3, 10, -150000); // older than the last fix

		// Only the first and the walked position are passed on, in order.
		assertEquals(Arrays.asList(first, walked), got);
		// The current location is the last kept one; dropped positions never replace it.
		assertEquals(walked, MyLocationManager.getInstance().getCurrentLocation());
		MyLocationManager.getInstance().stopListenLocation();
	}

	@Test
	public void checkpointsAreNumberedStartCheckpointsEnd() throws Exception {
		// Track 12 has five checkpoints and track 13 has three: start, CK plus three digits
		// counting from 001, then end.
		assertEquals(Arrays.asList("S", "CK001", "CK002", "CK003", "E"), types(12));
		assertEquals(Arrays.asList("S", "CK001", "E"), types(13));
	}

	@Test
	public void watchStartsPausesResumesAndStopsTheTrack() throws Exception {
		RunningWatchCtrlView watch = new RunningWatchCtrlView(App.app);
		// On an idle watch, the first stopRunning(false, …) starts recording. Later calls with
		// false switch between pause and resume, and true ends the run.
		watch.stopRunning(false, 5000);
		// Read after starting, when the manager holds the new track.
		Track track = TrackManager.getInstance().getCurTrack();
		assertTrue(TrackManager.getInstance().isTrackRecording());
		Location a = at(40.0, 116.3, 10, 60000);
		Location b = at(40.001, 116.3, 10, 60000);
		// Waits for the watch's clock to tick, so the pause below freezes a non-zero time.
		waitFor(() -> TrackManager.getInstance().getSimulatorTime() > 0);
		watch.stopRunning(false, 5000); // pause: a paused point where the runner is
		assertEquals(RecordStatus.paused.getValue(), (int) track.getRecordStatus());
		long paused = TrackManager.getInstance().getSimulatorTime();
		// 1.5 s is long enough for a running watch to have moved on.
		Thread.sleep(1500);
		assertEquals(paused, TrackManager.getInstance().getSimulatorTime()); // the watch stands still while paused
		at(40.002, 116.3, 10, 60000); // not listened to while paused
		watch.stopRunning(false, 5000); // resume: a new stretch begins
		// The clock moves again only after the resume.
		waitFor(() -> TrackManager.getInstance().getSimulatorTime() > paused);
		Location d = at(40.001, 116.301, 10, 60000);
		// true stops the run and finishes the track.
		watch.stopRunning(true, 5000);

		assertEquals(RecordStatus.finished.getValue(), (int) track.getRecordStatus());
		List<TrackPoint> points = track.getTrackToTrackPoints();
		List<Integer> status = new ArrayList<Integer>();
		for (TrackPoint tp : points) {
			status.add(tp.getStatus());
		}
		int n = TrackPointStatus.normal.getValue();
		// a and b are normal points, then the paused and resumed points, then d. The position sent
		// while paused is not stored.
		assertEquals(Arrays.asList(n, n, TrackPointStatus.paused.getValue(), TrackPointStatus.resumed.getValue(), n), status);
		// Five points: the three positions plus the paused and resumed points.
		assertEquals(5, (int) track.getPointsNum());
		assertEquals(a.getTime(), (long) track.getFirstPointTime());
		assertEquals(d.getTime(), (long) track.getLastPointTime());
		// Moving distance is a→b plus b→d; the pause and the ignored position add nothing.
		assertEquals(LocationUtil.getDistance(a, b) + LocationUtil.getDistance(b, d), track.getMovingDistance(), 0.01);
		// Moving time leaves out the paused stretch: b−a, plus d minus the resumed point's time.
		assertEquals(b.getTime() - a.getTime() + d.getTime() - points.get(3).getTime(), (long) track.getMovingTime());
		// The path is split at the pause: a, b and the paused point, then the resumed point and d.
		List<PathConfig> paths = TrackPointUtil.getTrackPointsLatLng(points, 1, 20);
		assertEquals(2, paths.size());
		assertEquals(3, paths.get(0).points.size());
		assertEquals(2, paths.get(1).points.size());
		// After the final stop the manager no longer records.
		assertFalse(TrackManager.getInstance().isTrackRecording());

		// next start a card is mounted, where the database can't be copied: the track stays where it was
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dbFolder = new File(PathConstants.getDbpath());
		// Creates a plain file where the database folder would go, so no folder can be made there.
		assertTrue(dbFolder.getParentFile().mkdirs() && dbFolder.createNewFile()); // a file where its folder goes
		// Restarts the app state with that card mounted.
		AppTestSupport.freshApp();
		// The restarted app still reads the same track with its five points.
		assertEquals(5, (int) TrackDb.getInstance().queryById(track.getId()).getPointsNum());
	}

	private static LocationManager locationManager() {
		return (LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix as the receiver delivers it a minute after the last, its own time the given time after the last. */
	private Location at(double lat, double lng, float accuracy, long after) {
		// after may be negative, which lets a test send a location older than the previous one.
		clock += after;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(clock);
		// Delivery time always moves 60 s forward, whatever the location's own time does.
		l.setElapsedRealtimeNanos((elapsed += 60000) * 1000000L);
		shadowOf(locationManager()).simulateLocation(l);
		// Lets the manager handle the location before the caller asserts.
		idle();
		return l;
	}

	/** The checkpoint types of a track as read from the server's map reply. */
	private static List<String> types(int trackId) throws Exception {
		// Starts the test server the request talks to.
		AppTestSupport.server();
		// The callback runs outside this method's flow, so the reply is passed out through a
		// one-element array.
		final JSONObjectModel[] reply = new JSONObjectModel[1];
		new PlanTrackCheckpointListObject().request(App.app, new AsyncTaskProgressListener() {
			@Override
			public void show() {
			}

			@Override
			public void dismiss() {
			}
		}, new AsyncTaskResultListener<JSONObjectModel>() {
			@Override
			public void onAsyncTaskSuccess(JSONObjectModel result) {
				reply[0] = result;
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
			}
		}, 15000L, 0, false, null, String.valueOf(trackId));
		waitFor(() -> reply[0] != null);
		List<String> types = new ArrayList<String>();
		// The result holds the parsed checkpoint list model, whose types are read in server order.
		for (PlanTrackCheckpointInfo cp : ((PlanTrackCheckPointListModel) reply[0].result).lstPlanTrackCheckpoint) {
			types.add(cp.checkpoint_type);
		}
		return types;
	}
}
