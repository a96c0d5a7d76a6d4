/*
 * Drives the running flow under Robolectric, starting each screen from the intent the previous
 * screen started. Picking a track in the plan list opens the prepare screen, which caches the
 * track's checkpoints. The walk-to-start screen, the scanner, the run and the result screen
 * follow, and a sub-screen's result is handed back by hand through receiveResult. Every at() call
 * sends a simulated GPS position and advances the shared clock by a minute. showCode feeds a drawn
 * QR frame to the camera that OpenedCamera captured. Tests that later pause or destroy the run
 * screen use the running controller, which only autoRunEntered sets.
 */
package com.obvifen.paoxiang;

import static com.obvifen.paoxiang.AppTestSupport.idle;
import static com.obvifen.paoxiang.AppTestSupport.launch;
import static com.obvifen.paoxiang.AppTestSupport.waitFor;
import static com.obvifen.paoxiang.AppTestSupport.waitForNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.io.db.TrackDb;
import com.obvifen.paoxiang.logic.manager.TrackManager;
import com.obvifen.paoxiang.models.models.PlanTrackCheckPointListModel;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.models.models.PlanTrackInfo;
import com.obvifen.paoxiang.models.models.RecordStatus;
import com.obvifen.paoxiang.ui.activitys.barcode.CameraPreview;
import com.obvifen.paoxiang.ui.activitys.barcode.CaptureActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.activitys.plan.PlanTrackListActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningPrepareActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningResultActivity;
import com.obvifen.paoxiang.ui.activitys.plan.TrackGoToStartPointActivity;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.location.LocationUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The running jobs (prepare, walk to the start, scan, run, result), each from the screen a user comes from. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningJobsTest.OpenedCamera.class)
public class RunningJobsTest {
	/** Seed plan 1: track 12 is signed by scanning (5 checkpoints), track 11 signs itself in range (4). */
	static final int PLAN = 1, MANUAL = 12, AUTO = 11;

	/** Robolectric's camera, remembering the one the app opened so a preview frame can be handed to it. */
	@Implements(Camera.class)
	public static class OpenedCamera extends ShadowCamera {
		/**
		 * Set on every Camera.open while the shadow is active, so showCode reads whichever camera
		 * was opened most recently.
		 */
		static Camera last;

		@Implementation
		protected static Camera open() {
			// Delegates to the stock shadow so the camera behaves as usual, and records it in the
			// same expression.
			return last = ShadowCamera.open();
		}
	}

	/**
	 * Starts at wall-clock time and grows by 60000 ms per simulated position, so positions are
	 * always a minute apart and never older than the one before.
	 */
	private long clock = System.currentTimeMillis();
	/**
	 * Kept so a test can drive the run screen's lifecycle after autoRunEntered; it stays null in
	 * tests that launch RunningActivity another way.
	 */
	private ActivityController<RunningActivity> running;

	@Before
	public void setUp() throws Exception {
		// Every test starts from reset app state with the seed user logged in, since the plan list
		// and the upload both run as that user.
		AppTestSupport.freshApp();
		AppTestSupport.login("demo", "123456");
		// The prepare screen's GPS row is asserted as on, and at() delivers positions through this
		// provider, so it has to be enabled before any screen starts.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void prepareLoadsAndCachesCheckpointsAndOpensWalkToStart() throws Exception {
		RunningPrepareActivity prepare = launch(pickTrack(MANUAL));
		// The cache name is built from the track id, giving Track_12_CheckListInfo for MANUAL; the
		// file appearing shows that the checkpoint download has been stored.
		File cache = new File(prepare.getCacheDir(), "Track_" + MANUAL + "_CheckListInfo");
		waitFor(() -> cache.exists());
		// GPS was enabled in setUp, and this scan-signed track does not sign itself, so the two
		// status rows read on and off.
		assertEquals("已开启", text(prepare, R.id.tv_gps));
		assertEquals("未开启", text(prepare, R.id.tv_show_autocheck));

		prepare.findViewById(R.id.btn_start).performClick();
		Intent walk = shadowOf(prepare).getNextStartedActivity();
		assertEquals(TrackGoToStartPointActivity.class.getName(), walk.getComponent().getClassName());
		// The walk screen receives only the track id; it finds the checkpoints in the cache
		// written above.
		assertEquals(MANUAL, walk.getIntExtra("track_id", -1));

		// next time the screen reads the cache: a start moved there is where the sign-in button shows
		String json = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
		// A plain text replace moves the start 0.01 degrees north in the cached JSON, about 1.1
		// km, so the second prepare screen can only show sign-in near the moved start if it reads
		// the cache.
		PlanTrackCheckpointInfo start = checkpoints(MANUAL).get(0);
		Files.write(cache.toPath(), json.replace(String.valueOf(start.latitude), String.valueOf(start.latitude + 0.01))
				.getBytes("UTF-8"));
		RunningPrepareActivity again = launch(pickTrack(MANUAL));
		// The position swaps between start+0.0101 and start+0.0099 on each poll: 2·start+0.02
		// minus start+0.0099 gives start+0.0101, and the next poll gives start+0.0099 again. Each
		// poll therefore sends a different position, always about 11 m from the moved start and
		// far from the seeded one.
		final double[] lat = {start.latitude + 0.0099};
		waitFor(() -> {
			at(lat[0] = 2 * start.latitude + 0.02 - lat[0], start.longtitude);
			// Polling goes on until the sign-in button appears, so a screen that measured against
			// the seeded start would never satisfy this.
			return again.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void prepareWithoutThePickedTracksInfoCloses() throws Exception {
		// no track picked from a list yet, so its info is not stored; a device skips onResume once onCreate finishes
		assertTrue(Robolectric.buildActivity(RunningPrepareActivity.class, new Intent(App.app, RunningPrepareActivity.class)
				.putExtra("track_id", MANUAL)).create().get().isFinishing());
		pickTrack(MANUAL); // now picked, but the walk to the start opens before its checkpoints are cached
		// create() runs onCreate alone, so isFinishing being true already means the screen gave up
		// while being created.
		assertTrue(Robolectric.buildActivity(TrackGoToStartPointActivity.class, new Intent(App.app, TrackGoToStartPointActivity.class)
				.putExtra("track_id", MANUAL)).create().get().isFinishing());
	}

	@Test
	public void walkToStartDrawsRouteAndShowsEnterWithin30m() throws Exception {
		RunningPrepareActivity prepare = prepare(MANUAL);
		prepare.findViewById(R.id.btn_start).performClick();
		// The walk screen is launched from exactly the intent the prepare button started.
		TrackGoToStartPointActivity walk = launch(shadowOf(prepare).getNextStartedActivity());
		PlanTrackCheckpointInfo start = checkpoints(MANUAL).get(0);
		assertEquals("起点", text(walk, R.id.tv_start_checkpoint_name));
		AMap map = ((MapView) walk.findViewById(R.id.map)).getMap();
		// The start's marker is the first marker placed on the map.
		assertEquals("起点签到点", map.getMarkers().get(0).getTitle());

		// At 0.001 degrees south, about 111 m, the runner is outside the 30 m range. The route
		// runs from the runner's position to the start, and only the scan button is shown.
		at(start.latitude - 0.001, start.longtitude);
		Polyline route = map.getPolylines().get(0);
		assertEquals(new LatLng(start.latitude - 0.001, start.longtitude), route.getPoints().get(0));
		assertEquals(new LatLng(start.latitude, start.longtitude), route.getPoints().get(route.getPoints().size() - 1));
		assertEquals(View.VISIBLE, walk.findViewById(R.id.button_checkpoint_scan).getVisibility());
		assertEquals(View.GONE, walk.findViewById(R.id.button_checkpoint_enter).getVisibility());

		// The compass and layer buttons toggle their panels, and picking the satellite radio
		// button changes the map type straight away.
		walk.findViewById(R.id.ibtn_show_compass).performClick();
		assertEquals(View.VISIBLE, walk.findViewById(R.id.layout_compass).getVisibility());
		walk.findViewById(R.id.ibtn_map_layer_select).performClick();
		assertEquals(View.VISIBLE, walk.findViewById(R.id.rg_map_layer_select).getVisibility());
		((RadioGroup) walk.findViewById(R.id.rg_map_layer_select)).check(R.id.rbtn_map_layer_satellite);
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());

		// At 0.0002 degrees, about 22 m, the runner is inside 30 m. Enter replaces scan, and the
		// change vibrates the device for 200 ms.
		at(start.latitude - 0.0002, start.longtitude);
		assertEquals(View.VISIBLE, walk.findViewById(R.id.button_checkpoint_enter).getVisibility());
		assertEquals(View.GONE, walk.findViewById(R.id.button_checkpoint_scan).getVisibility());
		assertEquals(200, shadowOf((Vibrator) walk.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		walk.findViewById(R.id.button_checkpoint_enter).performClick();
		Intent scan = shadowOf(walk).getNextStartedActivity();
		// The scanner is given the start's checkpoint, whose barcode string is compared as it is.
		assertEquals("PX-12-1-8ca9f7", checkpoint(scan).barcode);
		assertFalse(walk.isFinishing()); // it waits for the scanner's result
		CaptureActivity scanner = launch(scan);
		// This code is not the start's. The walk screen is still asserted to finish once the
		// scanner's result reaches it.
		showCode(scanner, "PX-12-2-0000");
		// Robolectric does not route a separately launched screen's result back, so it is passed
		// to the walk screen's onActivityResult here.
		shadowOf(walk).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertTrue(walk.isFinishing());
	}

	@Test
	public void scanSignsInWithTheCheckpointsCodeAndRefusesAnother() throws Exception {
		prepare(MANUAL);
		List<PlanTrackCheckpointInfo> cps = checkpoints(MANUAL);
		// at the start (as the walk screen opens the scanner): a wrong code, then the start's code
		CaptureActivity scanner = launch(scanIntent(cps.get(0), 1010));
		showCode(scanner, "PX-12-9-000000");
		// A code that differs from the checkpoint's barcode is refused with the retry toast.
		assertEquals("扫描失败，请重试！", toastText());
		// The default passed is true, so false here proves the scanner set is_finish_all itself
		// before finishing.
		assertFalse(shadowOf(scanner).getResultIntent().getBooleanExtra("is_finish_all", true));
		assertTrue(scanner.isFinishing());

		scanner = launch(scanIntent(cps.get(0), 1010));
		showCode(scanner, cps.get(0).barcode);
		// With the start's own code under 1010, the scanner starts the run itself instead of only
		// returning a result.
		Intent run = shadowOf(scanner).getNextStartedActivity();
		assertEquals(RunningActivity.class.getName(), run.getComponent().getClassName());
		// Signing the start (index 0) points the run at checkpoint number 1.
		assertEquals(1, run.getIntExtra("checkpoint_next_no", -1));
		assertEquals(MANUAL, run.getIntExtra("track_id", -1));

		// a later checkpoint (as the run opens the scanner): the result goes back to the run
		scanner = launch(scanIntent(cps.get(2), 1008).putExtra("local_track_id", 7L));
		showCode(scanner, cps.get(2).barcode);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The checkpoint at index 2 was signed, so the next number returned is 3, the signed index
		// plus one.
		assertEquals(3, shadowOf(scanner).getResultIntent().getIntExtra("checkpoint_next_no", -1));
		assertEquals(7L, shadowOf(scanner).getResultIntent().getLongExtra("local_track_id", -1));
	}

	@Test
	public void manualRunRecordsTrackAndSignsEachCheckpointByScan() throws Exception {
		prepare(MANUAL);
		List<PlanTrackCheckpointInfo> cps = checkpoints(MANUAL);
		// runIntent matches what the scanner starts after the start's code, so the start counts as
		// signed already.
		RunningActivity run = launch(runIntent());
		assertEquals("1. 检查点1", text(run, R.id.tv_checkpoint_no));
		// The watch view's second child shows elapsed time; leaving 00:00:00 shows that the
		// recording clock is running.
		TextView time = (TextView) ((ViewGroup) run.findViewById(R.id.ctrl_running_watch)).getChildAt(1);
		waitFor(() -> !time.getText().toString().equals("00:00:00"));

		// k starts at 1 because the start was signed before the run opened. Indices 1 to 3 are
		// labelled "k. 检查点k" and signed with right1; index 4, the last of five, is the end and is
		// signed with right2.
		for (int k = 1; k < cps.size(); k++) {
			assertEquals(k < 4 ? k + ". 检查点" + k : "终点 终点", text(run, R.id.tv_checkpoint_no));
			signByScan(run, cps.get(k), k < 4 ? R.id.bottom_btn_right1 : R.id.bottom_btn_right2);
		}
		// Signing the end starts the result screen and finishes the run, handing over the local
		// track id.
		Intent result = shadowOf(run).getNextStartedActivity();
		assertEquals(RunningResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(run.isFinishing());
		Track track = TrackDb.getInstance().queryById(result.getLongExtra("local_track_id", -1));
		// The stored track is finished and tied to the plan track it ran.
		assertEquals(RecordStatus.finished.getValue(), (int) track.getRecordStatus());
		assertEquals(MANUAL, (int) track.getRunningTrackId());
		// One sign-in point is stored per checkpoint, in the order they were signed.
		assertEquals(Arrays.asList("S", "CK001", "CK002", "CK003", "E"), signPoints(track));
	}

	@Test
	public void autoSignRunSignsInTheTracksOwnRangeAndOpensResultAtTheEnd() throws Exception {
		// This track signs by position alone, so no scanner appears in this test.
		RunningActivity run = autoRunEntered();
		List<PlanTrackCheckpointInfo> cps = checkpoints(AUTO);
		at(cps.get(1).latitude + 0.000225, cps.get(1).longtitude); // 25 m off: out of this track's 20 m
		assertEquals("1. 检查点1", text(run, R.id.tv_checkpoint_no));
		at(cps.get(1).latitude + 0.000135, cps.get(1).longtitude); // 15 m off: in it
		assertEquals("2. 检查点2", text(run, R.id.tv_checkpoint_no));
		// Standing on a checkpoint's exact coordinates is well inside 20 m, so each of these calls
		// signs one checkpoint.
		at(cps.get(2));
		at(cps.get(3));
		// After the last intermediate checkpoint, the dialog names the end as the next checkpoint.
		assertTrue(AppTestSupport.dialogText().contains("下一检查点：终点"));
		Intent result = shadowOf(run).getNextStartedActivity();
		assertEquals(RunningResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(run.isFinishing());
		Track track = TrackDb.getInstance().queryById(result.getLongExtra("local_track_id", -1));
		// Four checkpoints give four sign points, the same order as the numbering test in
		// RunningRulesTest.
		assertEquals(Arrays.asList("S", "CK001", "CK002", "E"), signPoints(track));
	}

	@Test
	public void resultShowsPathAndFiguresAndUploadsTheRun() throws Exception {
		// autoRun ends with the run having started the result screen; that intent carries the
		// local track id.
		Intent intent = shadowOf(autoRun()).getNextStartedActivity();
		// The stored points are read before the result screen opens, so the figures below are
		// computed from the same data the screen uses.
		List<TrackPoint> points = TrackDb.getInstance().queryById(intent.getLongExtra("local_track_id", -1)).getTrackToTrackPoints();
		RunningResultActivity result = launch(intent);
		// The screen uploads the run on opening, and its success dialog marks the end of that
		// work.
		waitFor(() -> AppTestSupport.dialogText().contains("上传跑步数据成功"));

		AMap map = ((MapView) result.findViewById(R.id.map)).getMap();
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
		}
		// One marker per checkpoint, titled start, numbered sign-in points, then end.
		assertEquals(Arrays.asList("起点", "签到点01", "签到点02", "终点"), titles);
		// The single polyline holds every stored point, so its length equals the point count.
		assertEquals(points.size(), map.getPolylines().get(0).getPoints().size());
		// Elapsed time runs from the first stored point to the last; since at() spaces positions a
		// minute apart, it is in whole minutes.
		long used = points.get(points.size() - 1).getTime() - points.get(0).getTime();
		double km = 0;
		// The distance is the sum of the distances between consecutive points, converted from
		// metres to km.
		for (int i = 1; i < points.size(); i++) {
			TrackPoint p = points.get(i - 1), q = points.get(i);
			km += LocationUtil.getDistance(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude()) / 1000;
		}
		// Minutes′seconds″ built from milliseconds: 300000 ms gives 05′00″.
		assertEquals(String.format("%02d′%02d″", used / 60000, used / 1000 % 60), text(result, R.id.tvElapsedTimeValue));
		// The tolerances below allow for the screen rounding what it shows.
		assertEquals(km, Double.parseDouble(text(result, R.id.tvDistanceValue)), 0.006);
		// Pace is minutes per km: 10 minutes over 2 km gives 5.
		assertEquals(used / 60000.0 / km, Double.parseDouble(text(result, R.id.tvPaceValue)), 0.02);
		// Energy is weight × km × 1.036: 60 kg over 2 km gives 124.32.
		assertEquals(CommonTool.getCurUserInfo(App.app).weight * km * 1.036, Double.parseDouble(text(result, R.id.tvEnergyValue)), 0.6);

		result.findViewById(R.id.btnActionBarRight).performClick();
		Intent ranking = shadowOf(result).getNextStartedActivity();
		// The ranking screen is opened for the track that was run, along with the server's id for
		// this run, which must be positive.
		assertEquals(AUTO, ranking.getIntExtra("track_id", -1));
		assertTrue(ranking.getIntExtra("my_run_id", 0) > 0);
		result.findViewById(R.id.btnBottomHome).performClick();
		// Both bottom buttons go back to the main screen, and the goto extra chooses its tab.
		assertEquals("plan", shadowOf(result).getNextStartedActivity().getStringExtra("goto"));
		result.findViewById(R.id.btnBottomSetting).performClick();
		Intent settings = shadowOf(result).getNextStartedActivity();
		assertEquals(MainActivity.class.getName() + "/setting", settings.getComponent().getClassName() + "/" + settings.getStringExtra("goto"));
		// the main screen already there takes the intent, as its onNewIntent expects
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, App.app.getPackageManager()
				.getActivityInfo(settings.getComponent(), 0).launchMode);
	}

	@Test
	public void exitWithConfirmationDeletesTheRun() throws Exception {
		prepare(MANUAL);
		RunningActivity run = launch(runIntent());
		// The id is read before exiting, because exiting clears the current track.
		long id = TrackManager.getInstance().getCurTrack().getId();
		run.findViewById(R.id.bottom_btn_exit).performClick();
		idle();
		// The confirmation is the most recent dialog once the looper has run the click.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppTestSupport.dialogText().contains("退出跑步后成绩将清零"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(run.isFinishing());
		// Confirming removes the track row, the current track and the stored checkpoint number, so
		// a later run starts from nothing.
		assertNull(TrackDb.getInstance().queryById(id));
		assertNull(TrackManager.getInstance().getCurTrack());
		assertNull(CommonTool.getGlobal("USER", "CHECKPOINT_NO", run));
	}

	@Test
	public void notificationReopensTheRunWhereItWas() throws Exception {
		autoRunEntered();
		List<PlanTrackCheckpointInfo> cps = checkpoints(AUTO);
		// Signs checkpoint 1, so the run moves on to checkpoint 2 before the screen goes away.
		at(cps.get(1));
		long id = TrackManager.getInstance().getCurTrack().getId();
		// The notification posted under id 1 while the track records.
		Notification n = shadowOf((NotificationManager) App.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		Intent reopen = shadowOf(n.contentIntent).getSavedIntent(); // the recording notification's
		assertEquals("track_record_service", reopen.getStringExtra("enter_from"));
		// while the run screen lives, the notification brings it back instead of making a second one
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, App.app.getPackageManager()
				.getActivityInfo(reopen.getComponent(), 0).launchMode);
		running.pause().stop().destroy(); // the system let the run screen go

		// Only the saved intent is used, so checkpoint 2, the same track and the recording state
		// must all be restored from stored state.
		RunningActivity run = launch(reopen);
		assertEquals("2. 检查点2", text(run, R.id.tv_checkpoint_no));
		assertEquals(id, (long) TrackManager.getInstance().getCurTrack().getId());
		assertTrue(TrackManager.getInstance().isTrackRecording());
		at(cps.get(2));
		assertEquals("终点 终点", text(run, R.id.tv_checkpoint_no));
		// Signing index 2 adds CK002 to the same track; the end is still to come.
		assertEquals(Arrays.asList("S", "CK001", "CK002"), signPoints(TrackDb.getInstance().queryById(id)));
		at(cps.get(3));
		// The end signed on the reopened screen finishes the same track.
		assertEquals(id, shadowOf(run).getNextStartedActivity().getLongExtra("local_track_id", -1));
	}

	@Test
	public void demoAutoSignRunGoesOnAfterLeavingAndComingBack() throws Exception {
		CommonTool.setGlobal("CONFIG", "DEMO_MODE", "1", App.app); // as the settings' demo switch stores it
		RunningActivity run = autoRunEntered();
		List<PlanTrackCheckpointInfo> cps = checkpoints(AUTO);
		at(cps.get(1)); // demo mode: each fix signs the next checkpoint in, 4 s later
		// Moves the main looper 4 s on, so the delayed sign-in runs.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("2. 检查点2", text(run, R.id.tv_checkpoint_no));
		running.pause().resume(); // the runner looks at another app and comes back
		at(cps.get(2));
		// The stored checkpoint number moves to 3 as soon as the position arrives, before the
		// delayed display.
		assertEquals("3", CommonTool.getGlobal("USER", "CHECKPOINT_NO", App.app));
		running.pause().stop().destroy(); // and leaves before that sign-in is shown
		// The delayed sign-in now runs after the screen is destroyed; the test passes only if
		// nothing throws.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
	}

	// ---- helpers ----

	/** Walks to the start of the auto-sign track, enters the run and runs through its checkpoints. */
	private RunningActivity autoRun() throws Exception {
		RunningActivity run = autoRunEntered();
		List<PlanTrackCheckpointInfo> cps = checkpoints(AUTO);
		// Visits every checkpoint after the start once, in order; the last is the end, so the run
		// finishes and starts the result screen.
		for (int k = 1; k < cps.size(); k++) {
			at(cps.get(k));
		}
		return run;
	}

	/** Walks to the start of the auto-sign track and enters the run. */
	private RunningActivity autoRunEntered() throws Exception {
		RunningPrepareActivity prepare = prepare(AUTO);
		List<PlanTrackCheckpointInfo> cps = checkpoints(AUTO);
		prepare.findViewById(R.id.btn_start).performClick();
		TrackGoToStartPointActivity walk = launch(shadowOf(prepare).getNextStartedActivity());
		// 0.0001 degrees north of the start, about 11 m, inside the walk screen's enter range.
		at(cps.get(0).latitude + 0.0001, cps.get(0).longtitude);
		walk.findViewById(R.id.button_checkpoint_enter).performClick();
		Intent intent = shadowOf(walk).getNextStartedActivity();
		// Entering by position signs the start, so the run begins at checkpoint 1.
		assertEquals(1, intent.getIntExtra("checkpoint_next_no", -1));
		// setup() takes the run through create, start and resume; the controller is kept so other
		// code can end or pause it.
		running = Robolectric.buildActivity(RunningActivity.class, intent).setup();
		// The run greets the runner with a dialog naming the next checkpoint.
		assertTrue(AppTestSupport.dialogText().contains("下一检查点：检查点1"));
		return running.get();
	}

	/** The run's intent as the scanner builds it once the start's code is read. */
	private static Intent runIntent() {
		return new Intent(App.app, RunningActivity.class).putExtra("checkpoint_next_no", 1).putExtra("track_id", MANUAL);
	}

	/** Walks to the checkpoint, taps sign-in, shows the scanner its code and hands the scan back to the run. */
	private void signByScan(RunningActivity run, PlanTrackCheckpointInfo cp, int button) throws Exception {
		at(cp);
		// The sign-in button only shows in range, so this confirms that at(cp) was close enough.
		assertEquals(View.VISIBLE, run.findViewById(button).getVisibility());
		run.findViewById(button).performClick();
		Intent scan = shadowOf(run).getNextStartedActivity();
		// The run hands the scanner the checkpoint it expects, so the scanner can compare codes.
		assertEquals(cp.barcode, checkpoint(scan).barcode);
		CaptureActivity scanner = launch(scan);
		showCode(scanner, cp.barcode);
		shadowOf(run).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Lets the run process the result it was given before the next checkpoint.
		idle();
	}

	/** The types of the track's sign-in points (S, CKnnn, E), in order. */
	private static List<String> signPoints(Track track) {
		// Drops the relation list cached on the entity, so points stored since it was read are
		// loaded again.
		track.resetTrackToTrackPoints();
		List<String> types = new ArrayList<String>();
		for (TrackPoint tp : track.getTrackToTrackPoints()) {
			// Ordinary recorded points have a null or empty type and are skipped; only sign-in
			// points carry one.
			if (tp.getPointType() != null && !tp.getPointType().isEmpty()) {
				types.add(tp.getPointType());
			}
		}
		return types;
	}

	private static LocationManager locationManager() {
		return (LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix here, a minute after the last one, as the receiver delivers it. */
	private void at(double lat, double lng) {
		// Advances the shared clock first, so the new position is a minute newer than the last.
		clock += 60000;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// 8 m accuracy passes the 100 m limit that RunningRulesTest shows the location manager
		// applying.
		l.setAccuracy(8);
		l.setTime(clock);
		// Elapsed realtime is the same clock in nanoseconds: 60000 ms gives 60000000000 ns.
		l.setElapsedRealtimeNanos(clock * 1000000L);
		shadowOf(locationManager()).simulateLocation(l);
		// Runs the main looper, so the screens react before the caller asserts.
		idle();
	}

	private void at(PlanTrackCheckpointInfo cp) {
		at(cp.latitude, cp.longtitude);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PlanTrackCheckpointInfo checkpoint(Intent scan) {
		// The checkpoint travels wrapped by Parceler and is unwrapped the same way.
		return Parcels.unwrap(scan.getParcelableExtra("checkpoint_info"));
	}

	/** The scanner's intent as the walk screen (1010) or the run (1008) builds it. */
	private static Intent scanIntent(PlanTrackCheckpointInfo cp, int requestCode) {
		// Only these extras are set; the scanner's behaviour depends on the request code and the
		// checkpoint.
		return new Intent(App.app, CaptureActivity.class).putExtra("track_id", MANUAL)
				.putExtra("request_code", requestCode).putExtra("checkpoint_info", Parcels.wrap(cp))
				.putExtra("scan_type", "RunningCheckpoint");
	}

	/**
	 * Holds a QR code with this text before the scanner's camera: the system hands the preview its
	 * surface, then the camera delivers one NV21 frame whose Y plane holds the code.
	 */
	private static void showCode(CaptureActivity scanner, String text) throws Exception {
		// Lets the scanner finish laying out and add its preview before it is looked up.
		idle();
		// The preview is the first child the scanner placed in its container.
		CameraPreview preview = (CameraPreview) ((ViewGroup) scanner.findViewById(R.id.scanPreview)).getChildAt(0);
		// A detached SurfaceTexture gives a real Surface object for the camera preview to target.
		Surface surface = new Surface(new SurfaceTexture(false));
		// The holder only needs getSurface. Methods that return a primitive boolean get false,
		// because null cannot be unboxed, and every other method returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface
						: m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		// Calls the surface callbacks the system would make, so the preview opens and starts the
		// camera.
		preview.surfaceCreated(holder);
		preview.surfaceChanged(holder, PixelFormat.RGBX_8888, preview.getWidth(), preview.getHeight());
		// The frame has to match the preview size the app set on the camera.
		Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
		// A 120 × 120 module matrix holding the text.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		// NV21 is a full-size Y plane followed by interleaved chroma at a quarter size each, so
		// 3/2 bytes per pixel: 640 × 480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 255 in the Y plane is white; the chroma bytes are not read for a greyscale decode.
		Arrays.fill(frame, (byte) 255);
		// Centres the code: for 640 × 480 and 120 × 120, left is 260 and top is 180.
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Dark modules are written as black into the Y plane, row-major at row (top+y)
					// and column (left+x).
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		// Hands the frame to the preview callback the app registered, as one camera frame.
		shadowOf(OpenedCamera.last).invokePreviewCallback(frame);
		idle();
		// Released once the decode has been processed by the idle above.
		surface.release();
	}

	private static String toastText() {
		// The app's toasts use a custom view, so the text is read from its own TextView.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.widget_toast_text)).getText().toString();
	}

	/** Taps the track in its plan's track list; returns the intent that list starts. */
	private static Intent pickTrack(int trackId) throws Exception {
		// Opens the plan's track list, as a user arriving from the plan screen would.
		PlanTrackListActivity list = launch(new Intent(App.app, PlanTrackListActivity.class)
				.putExtra("plan_id", PLAN).putExtra("plan_name", "奥林匹克森林公园定向跑"));
		ListView lv = list.findViewById(R.id.lv_plan_track_list);
		// The list fills only after the server reply arrives.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			if (((PlanTrackInfo) lv.getAdapter().getItem(k)).id == trackId) {
				// The click goes through the list's item listener, using position k as both
				// position and id.
				lv.performItemClick(null, k, k);
			}
		}
		// Returns the intent the list started, here the prepare screen's.
		return waitForNextActivity(list);
	}

	/** The prepare screen of a track, its checkpoints loaded and cached. */
	private static RunningPrepareActivity prepare(int trackId) throws Exception {
		RunningPrepareActivity prepare = launch(pickTrack(trackId));
		// The prepare screen has loaded and cached this track's checkpoints once the cache parses.
		waitFor(() -> checkpoints(trackId) != null);
		return prepare;
	}

	private static List<PlanTrackCheckpointInfo> checkpoints(int trackId) {
		PlanTrackCheckPointListModel m = CommonTool.getPlanTrackCheckPointListModelFromCache(trackId, App.app);
		// null while nothing is cached, which is what the wait in prepare polls on.
		return m == null ? null : m.lstPlanTrackCheckpoint;
	}
}
