/*
 * End-to-end Robolectric tests of the plan flow against the server from AppTestSupport.server().
 * They cover choosing a city, paging the plan list, switching tabs and cities, searching plans,
 * opening a plan's tracks and the prepare screen, the ranking pages with their login gate, and the
 * decoding of raw list replies. Each test starts from freshApp() with the server up and the update
 * check marked as done. The helpers act as a user would, with drags, key presses and taps on rows
 * scrolled into view, and they poll through AppTestSupport.waitFor. rankingData seeds the server
 * once per JVM through direct HTTP calls and keeps the token and run id in static fields.
 */
package com.obvifen.paoxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.asynctask.AsyncTaskResultListener;
import com.obvifen.paoxiang.basic.BasicObjectFromCacheOrNetwork;
import com.obvifen.paoxiang.models.models.JSONObjectModel;
import com.obvifen.paoxiang.models.models.PlanListModel;
import com.obvifen.paoxiang.models.models.PlanTrackListModel;
import com.obvifen.paoxiang.models.models.RunningTopinfoListModel;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.activitys.index.PlanListObject;
import com.obvifen.paoxiang.ui.activitys.plan.CityListActivity;
import com.obvifen.paoxiang.ui.activitys.plan.ExcutePlanTrackListTask;
import com.obvifen.paoxiang.ui.activitys.plan.PlanAutocompleteActivity;
import com.obvifen.paoxiang.ui.activitys.plan.PlanTrackListActivity;
import com.obvifen.paoxiang.ui.activitys.plan.PlanTrackListObject;
import com.obvifen.paoxiang.ui.activitys.plan.RunningPrepareActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningTopListActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningTopListDetailActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningTopListObject;
import com.obvifen.paoxiang.ui.views.image.HDImgScroll;
import com.obvifen.paoxiang.ui.views.swiperefresh.SwipeRefreshLayout;
import com.obvifen.paoxiang.utils.CommonTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.server();
		// the update check was done today: no update dialog over the main screen
		CommonTool.setGlobal("version", "time", "99999999", App.app);
	}

	@Test
	public void chooseCityFromListWithLocatedCityInHeader() throws Exception {
		// With no city stored, login starts CityListActivity, which is launched here for
		// inspection.
		CityListActivity cities = AppTestSupport.launch(AppTestSupport.login("demo", "123456"));
		ListView list = (ListView) cities.findViewById(R.id.lv_city_list);
		String screen = AppTestSupport.screenText(cities);
		// Before any location fix arrives, the header shows the locating text.
		assertTrue(screen.contains("正在定位城市"));
		// screenText ends each view's text with a newline, so matching name plus newline checks
		// the whole text of a view and not the prefix of a longer one.
		for (String hot : new String[] {"北京", "广东", "浙江", "陕西", "福建", "四川"}) {
			assertTrue(hot, screen.contains(hot + "\n"));
		}
		assertEquals(1 + 34, list.getAdapter().getCount()); // header + cites.dat
		// Opened right after login and not for a result, the picker hides its close button; opened
		// from the main screen with request_code 88, it shows the button.
		assertEquals(View.GONE, cities.findViewById(R.id.ib_city_list_close).getVisibility());

		// This network fix carries province and adcode in its extras; the header is expected to
		// show 浙江 for the province 浙江省.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		Bundle extras = new Bundle();
		extras.putString("province", "浙江省");
		extras.putString("adcode", "330000");
		fix.setExtras(extras);
		// simulateLocation delivers the fix to the listeners registered with the shadow
		// LocationManager, and idle() then runs the screen's handling on the main looper.
		shadowOf((LocationManager) cities.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppTestSupport.idle();
		screen = AppTestSupport.screenText(cities);
		assertTrue(screen, screen.contains("GPS定位\n浙江\n"));

		tapRow(list, 9); // 上海
		// In this first-run flow, picking a city starts MainActivity directly with the city's code
		// and name, stores the choice as SELECTED_CITY, and finishes the picker.
		Intent main = AppTestSupport.waitForNextActivity(cities);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(310000L, main.getLongExtra("city_code", 0));
		assertEquals("上海", main.getStringExtra("city_name"));
		assertEquals(310000L, new JSONObject(CommonTool.getGlobal("USER", "SELECTED_CITY", App.app)).getLong("district_id"));
		assertTrue(cities.isFinishing());
	}

	@Test
	public void browsePlansPageByPageSwitchTabsAndCity() throws Exception {
		// The test logs in first, and the city is passed in the extras as CityListActivity passes
		// it.
		AppTestSupport.login("demo", "123456");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(App.app, MainActivity.class).putExtra("city_code", 110000L).putExtra("city_name", "北京")).setup();
		final MainActivity main = controller.get();
		final ListView list = (ListView) main.findViewById(R.id.progessListView);
		// 1 + 10 is the banner header row plus the first page of ten plans.
		waitForRows(list, 1 + 10);
		// The banner sits in the list header, so it is found through the list; three images give
		// three dots.
		HDImgScroll banner = (HDImgScroll) list.findViewById(R.id.sc_image_scroll);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.ll_dot_layout)).getChildCount());
		assertTrue(AppTestSupport.screenText(main).contains("奥林匹克森林公园定向跑\n朝阳区"));
		assertEquals("北京", ((TextView) main.findViewById(R.id.btnCitySelect)).getText().toString());

		View swipe = main.findViewById(R.id.swipe_layout);
		// Each pull at the list's end loads the next page, giving 20 rows and then 25, so city
		// 110000 has 25 plans and the last page holds five.
		pullUp(swipe, list);
		waitForRows(list, 1 + 20);
		pullUp(swipe, list);
		waitForRows(list, 1 + 25);
		pullUp(swipe, list);
		// A third pull goes past the last page and gets an empty page, so the screen shows its
		// no-more message and keeps its 25 rows.
		waitForHud("没有更多比赛计划列表数据了");
		assertEquals(1 + 25, list.getAdapter().getCount());
		// A pull-down refreshes only at the top, so the list is scrolled there first and the test
		// waits until it can no longer scroll up.
		list.setSelection(0);
		AppTestSupport.waitFor(() -> !list.canScrollVertically(-1));
		pull(swipe, 300); // pull down: page 1 again
		// The refresh replaces the rows with page 1, bringing the count back to 1 + 10 rather than
		// adding to it.
		waitForRows(list, 1 + 10);

		// The settings tab changes the title, hides the search button and hides the plan list.
		main.findViewById(R.id.rbSettings).performClick();
		AppTestSupport.idle();
		assertEquals("设置", ((TextView) main.findViewById(R.id.tvNavTitle)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ibSearch).getVisibility());
		assertFalse(list.isShown());
		// newIntent with a goto extra switches tabs on the running activity: plan shows the list
		// again and setting hides it.
		controller.newIntent(new Intent(App.app, MainActivity.class).putExtra("goto", "plan"));
		AppTestSupport.idle();
		assertEquals("跑向", ((TextView) main.findViewById(R.id.tvNavTitle)).getText().toString());
		assertTrue(list.isShown());
		controller.newIntent(new Intent(App.app, MainActivity.class).putExtra("goto", "setting"));
		AppTestSupport.idle();
		assertFalse(list.isShown());
		main.findViewById(R.id.rbPlanList).performClick();
		AppTestSupport.idle();

		// The city button starts CityListActivity for a result with request code 88, which is also
		// passed as the request_code extra.
		main.findViewById(R.id.btnCitySelect).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(88, pick.getIntExtra("request_code", 0));
		shadowOf(main).getNextStartedActivity(); // the same start, taken off the list of started screens
		ShadowLocationManager locations = shadowOf((LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE));
		// The listener count is taken before the picker opens, to check afterwards that the picker
		// removes its own location listener.
		int listening = locations.getLocationUpdateListeners().size();
		ActivityController<CityListActivity> pickScreen = Robolectric.buildActivity(CityListActivity.class, pick).setup();
		CityListActivity cities = pickScreen.get();
		assertEquals(View.VISIBLE, cities.findViewById(R.id.ib_city_list_close).getVisibility());
		cities.findViewById(R.id.btn_city_hot3).performClick(); // 浙江: no plans
		// In pick mode a tap sets a result and finishes, without starting any screen.
		assertTrue(cities.isFinishing());
		pickScreen.pause().stop().destroy(); // picked before the city was located: it stops listening
		assertEquals(listening, locations.getLocationUpdateListeners().size());
		assertNull(shadowOf(cities).getNextStartedActivity());
		// receiveResult hands the picker's result intent to main's onActivityResult, as if the
		// picker had returned.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		// The chosen city has no plans, so only the banner header is left, one row in all.
		waitForHud("没有比赛计划列表数据");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("浙江", ((TextView) main.findViewById(R.id.btnCitySelect)).getText().toString());
		// Picking from the main screen also stores the new city as SELECTED_CITY, 330000 here.
		assertEquals(330000L, new JSONObject(CommonTool.getGlobal("USER", "SELECTED_CITY", App.app)).getLong("district_id"));
	}

	@Test
	public void searchPlansByNameOpensTracks() throws Exception {
		// This test does not log in first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(App.app, MainActivity.class).putExtra("city_code", 110000L).putExtra("city_name", "北京")).setup().get();
		// The search button starts PlanAutocompleteActivity; its intent is taken from main and
		// launched below.
		main.findViewById(R.id.ibSearch).performClick();
		// the screen in front has the window focus, which the dropdown needs
		PlanAutocompleteActivity search = Robolectric.buildActivity(PlanAutocompleteActivity.class,
				AppTestSupport.waitForNextActivity(main)).setup().windowFocusChanged(true).get();
		final AutoCompleteTextView name = (AutoCompleteTextView) search.findViewById(R.id.actv_plan_name);
		name.requestFocus();
		name.setText("大学");
		// Suggestions come back from the server after typing, so the test polls until the adapter
		// holds some.
		AppTestSupport.waitFor(() -> name.getAdapter().getCount() > 0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < name.getAdapter().getCount(); i++) {
			names.append(name.getAdapter().getItem(i)).append(',');
		}
		// The joined string pins both the suggestions and their order, each followed by a comma.
		assertEquals("北京大学定向跑,清华大学定向跑,中国人民大学定向跑,北京师范大学定向跑,北京航空航天大学定向跑,"
				+ "复旦大学定向跑,中山大学定向跑,深圳大学定向跑,", names.toString());

		name.setText("清华");
		// The narrower query must leave exactly one suggestion.
		AppTestSupport.waitFor(() -> name.getAdapter().getCount() == 1);
		// the view opens its dropdown itself on a visible window; Robolectric reports the window GONE
		name.showDropDown();
		// once the dropdown is laid out: down into it, then enter
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// DPAD_DOWN moves the selection into the dropdown at position 0, and ENTER then picks it,
		// which opens that plan's tracks with plan_id 5.
		key(name, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, name.getListSelection());
		key(name, KeyEvent.KEYCODE_ENTER);
		Intent tracks = AppTestSupport.waitForNextActivity(search);
		assertEquals(PlanTrackListActivity.class.getName(), tracks.getComponent().getClassName());
		assertEquals(5, tracks.getIntExtra("plan_id", -1));
		assertEquals("清华大学定向跑", tracks.getStringExtra("plan_name"));
	}

	@Test
	public void planTracksRefreshAndOpenPrepare() throws Exception {
		AppTestSupport.login("demo", "123456");
		// The tracks screen is launched as the plan list would launch it, with plan 1's id and
		// name.
		PlanTrackListActivity tracks = AppTestSupport.launch(new Intent(App.app, PlanTrackListActivity.class)
				.putExtra("plan_id", 1).putExtra("plan_name", "奥林匹克森林公园定向跑"));
		ListView list = (ListView) tracks.findViewById(R.id.lv_plan_track_list);
		// Plan 1 has three tracks, so the list shows three rows and no header.
		waitForRows(list, 3);
		String screen = AppTestSupport.screenText(tracks);
		assertTrue(screen, screen.contains("奥林匹克森林公园定向跑\n"));
		assertTrue(screen, screen.contains("A线（初级）\n") && screen.contains("C线（挑战）\n"));

		// The adapter is kept to check that a refresh updates it in place.
		final ListAdapter before = list.getAdapter();
		// A 300 px downward drag starts a refresh, so the layout is refreshing right after the
		// drag, and the test waits until the reload ends.
		pull(tracks.findViewById(R.id.lv_swipe_refresh_layout), 300);
		final SwipeRefreshLayout swipe = tracks.mSwipeRefreshLayout;
		assertTrue(swipe.isRefreshing());
		AppTestSupport.waitFor(() -> !swipe.isRefreshing());
		assertEquals(3, list.getAdapter().getCount());
		// The adapter is the same object after the refresh, so the new data went into it rather
		// than into a new adapter.
		assertTrue(before == list.getAdapter());

		// Row 1 is the second track, id 12; tapping it stores the track's JSON as
		// current_track_extend_info and opens RunningPrepareActivity with track_id and trackname.
		tapRow(list, 1);
		Intent prepare = AppTestSupport.waitForNextActivity(tracks);
		assertEquals(RunningPrepareActivity.class.getName(), prepare.getComponent().getClassName());
		assertEquals(12, prepare.getIntExtra("track_id", -1));
		assertEquals("B线（进阶）", prepare.getStringExtra("trackname"));
		JSONObject stored = new JSONObject(CommonTool.getGlobal("USER", "current_track_extend_info", App.app));
		assertEquals(12, stored.getInt("id"));
		assertEquals("B线（进阶）", stored.getString("trackname"));
		assertTrue(stored.has("autosign") && stored.has("des"));

		// loaded again with other tracks (plan 2): a tap opens the track the row shows
		ExcutePlanTrackListTask.run(tracks, new String[] {"2"}, false, System.currentTimeMillis());
		// After the reload with plan 2, tapping row 1 must give track 22, so the tap reads from
		// the current data and not from the first load.
		waitForRows(list, 2);
		tapRow(list, 1);
		assertEquals(22, AppTestSupport.waitForNextActivity(tracks).getIntExtra("track_id", -1));
	}

	@Test
	public void rankingPagesMyBestAndCheckpointTimes() throws Exception {
		// The data is seeded once per JVM, and later calls return at once.
		rankingData();
		AppTestSupport.login("demo", "123456");
		// as RunningPrepareActivity opens it: the track only
		RunningTopListActivity top = AppTestSupport.launch(new Intent(App.app, RunningTopListActivity.class)
				.putExtra("track_id", TRACK));
		ListView list = (ListView) top.findViewById(R.id.lv_toplist);
		// The list holds the header row plus the first page of ten ranked runners.
		waitForRows(list, 1 + 10);
		assertFalse(list.getAdapter().isEnabled(0)); // a tap on the header, outside my result, is no row's
		View header = row(list, 0);
		assertEquals("我的最好成绩", text(header, R.id.tv_my_result));
		// Rank 13 follows from the twelve seeded runners, at 600 to 1260 s, all being faster than
		// demo's 3725 s.
		assertEquals("13", text(header, R.id.tv_my_rank));
		assertEquals("演示用户", text(header, R.id.tv_my_user_name));
		assertEquals("来自 北京大学", text(header, R.id.tv_my_college));
		// 3725 s is 1 h 2 min 5 s, shown with the hour; under an hour the hour is left off, so 600
		// s shows as 10′00″.
		assertEquals("1:02′05″", text(header, R.id.tv_my_time));
		View first = row(list, 1);
		assertEquals("1", text(first, R.id.tv_rank));
		assertEquals("跑者A", text(first, R.id.tv_truename));
		// runners[0] ran the fastest seeded time, 600 s, so it has rank 1.
		assertEquals(runners[0], text(first, R.id.tv_username));
		assertEquals("来自 北京大学", text(first, R.id.tv_college));
		assertEquals("10′00″", text(first, R.id.tv_used_time));

		View swipe = top.findViewById(R.id.list_swipe_container);
		// Page 2 holds ranks 11 to 13: runners[10] at 1200 s, runners[11] at 1260 s (21′00″), then
		// demo.
		pullUp(swipe, list);
		waitForRows(list, 1 + 13);
		assertEquals("11", text(row(list, 11), R.id.tv_rank));
		assertEquals("21′00″", text(row(list, 12), R.id.tv_used_time));
		assertEquals("demo", text(row(list, 13), R.id.tv_username));
		pullUp(swipe, list);
		// The end of the ranking shows as a toast with its own view, so the text is read from
		// widget_toast_text.
		AppTestSupport.waitFor(() -> ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.widget_toast_text)).getText().toString().equals("没有更多排行榜数据"));

		list.setSelection(0);
		// Row 2 is rank 2, runners[1] at 660 s, which shows as 11′00″.
		tapRow(list, 2);
		RunningTopListDetailActivity detail = AppTestSupport.launch(AppTestSupport.waitForNextActivity(top));
		final ListView times = (ListView) detail.findViewById(R.id.lv_top_result);
		// postRun gives each run three checkpoints, at 0 s, at half the time and at the full time.
		waitForRows(times, 3);
		assertEquals("2\n跑者B\n" + runners[1] + "\n来自 清华大学\n11′00″\n", text(detail, R.id.tv_rank, R.id.tv_truename,
				R.id.tv_user_name, R.id.tv_college, R.id.tv_time));
		// For 660 s, checkpoint 3 is at 660 s (11′00″) and checkpoint 2 at 330 s (05′30″).
		assertEquals("3\n11′00″", text(row(times, 2), R.id.tv_checkpoint_index) + "\n"
				+ text(row(times, 2), R.id.tv_checkpoint_time));
		assertEquals("05′30″", text(row(times, 1), R.id.tv_checkpoint_time));

		// as RunningResultActivity opens it: this run's time in the header, no rank
		RunningTopListActivity mine = AppTestSupport.launch(new Intent(App.app, RunningTopListActivity.class)
				.putExtra("track_id", TRACK).putExtra("my_run_id", demoRun).putExtra("my_used_time", 3725f));
		ListView myList = (ListView) mine.findViewById(R.id.lv_toplist);
		waitForRows(myList, 1 + 10);
		header = row(myList, 0);
		assertEquals("我的本次成绩", text(header, R.id.tv_my_result));
		assertEquals(View.GONE, header.findViewById(R.id.tv_my_rank).getVisibility());
		// Tapping the header opens the detail of this run, and that detail shows iv_rank.
		header.findViewById(R.id.rl_my_result).performClick();
		detail = AppTestSupport.launch(AppTestSupport.waitForNextActivity(mine));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_rank).getVisibility());
		waitForRows((ListView) detail.findViewById(R.id.lv_top_result), 3);
	}

	@Test
	public void rankingAsksToLogInFirst() throws Exception {
		rankingData();
		// Opened while logged out, the ranking starts LoginActivity for result 1007 and shows the
		// login-expired message.
		RunningTopListActivity top = AppTestSupport.launch(new Intent(App.app, RunningTopListActivity.class)
				.putExtra("track_id", TRACK));
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		Intent toLogin = started.intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(1007, started.requestCode);
		waitForHud("登录过期，请重新登录");

		LoginActivity login = AppTestSupport.launch(toLogin);
		((TextView) login.findViewById(R.id.etUserName)).setText("demo");
		((TextView) login.findViewById(R.id.etUserPass)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Opened for a result, a successful login finishes with RESULT_OK instead of going on to
		// the city or main screen.
		AppTestSupport.waitFor(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Returning RESULT_OK to the ranking makes it load its first page.
		shadowOf(top).receiveResult(toLogin, Activity.RESULT_OK, null);
		waitForRows((ListView) top.findViewById(R.id.lv_toplist), 1 + 10);
	}

	@Test
	public void listRepliesAreDecodedPageByPage() throws Exception {
		// The params are page size 10, page 3 and city 110000; with 25 plans, page 3 holds the
		// last 5.
		JSONObjectModel jom = fetch(new PlanListObject(), "10", "3", "110000");
		PlanListModel plans = (PlanListModel) jom.result;
		assertEquals(1, jom.status);
		assertEquals(3, plans.page);
		assertEquals(25, plans.total_count);
		assertEquals(5, plans.lstPlan.size());
		assertEquals("南海子公园定向跑", plans.lstPlan.get(4).plan_name);
		assertEquals("大兴区", plans.lstPlan.get(4).area);
		// past the last page: an empty list, which the plan list takes as the end
		assertTrue(((PlanListModel) fetch(new PlanListObject(), "10", "4", "110000").result).lstPlan.isEmpty());
		// an error reply keeps the error and gives no result
		jom = fetch(new PlanListObject(), "x", "1", "110000");
		assertEquals(0, jom.status);
		assertEquals(2001, jom.error.getInt("code"));
		assertNull(jom.result);

		PlanTrackListModel tracks = (PlanTrackListModel) fetch(new PlanTrackListObject(), "2").result;
		assertEquals(2, tracks.lstPlanTrack.size());
		assertEquals(22, tracks.lstPlanTrack.get(1).id);
		assertEquals("B线（进阶）", tracks.lstPlanTrack.get(1).trackname);
		jom = fetch(new PlanTrackListObject(), "999");
		assertEquals("计划不存在", jom.error.getString("extra"));
		assertNull(jom.result);

		rankingData();
		// ranks run on from page to page; the caller's own entry comes with page 1 only
		RunningTopinfoListModel ranking = (RunningTopinfoListModel) fetch(new RunningTopListObject(),
				String.valueOf(TRACK), demoToken, "5", "2").result;
		assertEquals(6, ranking.lstRunningTopinfo.get(0).rank);
		assertEquals(runners[5], ranking.lstRunningTopinfo.get(0).username);
		assertNull(ranking.myTopinfo);
		ranking = (RunningTopinfoListModel) fetch(new RunningTopListObject(), String.valueOf(TRACK), demoToken, "5", "1").result;
		assertEquals(13, ranking.myTopinfo.rank);
		// used_time comes back as the text 3725.0, the double that postRun sent.
		assertEquals("3725.0", ranking.myTopinfo.used_time);
		// An unknown track gives status 0 and no result.
		jom = fetch(new RunningTopListObject(), "9999", demoToken, "5", "1");
		assertEquals(0, jom.status);
		assertNull(jom.result);
	}

	// ---------------------------------------------------------------- helpers

	/** The ranking's track: twelve runners of this test and the demo user have run it. */
	static final int TRACK = 253;
	/**
	 * runners is set by rankingData only once all twelve runners and demo's run are posted, so
	 * null means the server is not seeded yet.
	 */
	static String[] runners;
	/**
	 * demo's login token, passed to the ranking requests in fetch.
	 */
	static String demoToken;
	/**
	 * The run id of demo's 3725 s run, passed as my_run_id.
	 */
	static int demoRun;

	/** Registers twelve runners on the server, as their own phones would, and posts their runs and one of demo's. */
	private static void rankingData() throws Exception {
		// The fields are static, so seeding happens once per JVM; runners is assigned last, so a
		// failure partway leaves it null and the next call seeds again under new names.
		if (runners != null) {
			return;
		}
		String[] names = new String[12];
		// A five-digit tag from nanoTime keeps names and phones apart from earlier registrations;
		// for example tag 04217 gives usernames tl04217a to tl04217l and phones 13904217000 to
		// 13904217011.
		String tag = String.format("%05d", System.nanoTime() % 100000);
		for (int i = 0; i < names.length; i++) {
			names[i] = "tl" + tag + (char) ('a' + i);
			String tel = "139" + tag + String.format("%03d", i);
			// The SMS request comes first, because register needs the code that
			// AppTestSupport.smsCode reads back for that phone.
			call("POST", "/api/v1/common/sms", "imei", "t", "type", "1", "telephone", tel);
			String token = call("POST", "/api/v1/user/register", "imei", "t", "username", names[i], "password", "123456",
					"repassword", "123456", "telephone", tel, "code", AppTestSupport.smsCode(tel))
					.getJSONObject("result").getString("token");
			// School ids cycle through 1 to 5, so runners[0] and runners[5] share a school.
			call("POST", "/api/v1/user/profile", "token", token, "truename", "跑者" + (char) ('A' + i),
					"school", String.valueOf(1 + i % 5));
			// Runner i runs 600 + 60·i s, from 600 s for the first to 1260 s for the last, so
			// ranks follow the array order.
			postRun(token, 600 + 60 * i);
		}
		demoToken = call("POST", "/api/v1/user/login", "imei", "t", "username", "demo", "password", "123456")
				.getJSONObject("result").getString("token");
		demoRun = postRun(demoToken, 3725);
		runners = names;
	}

	/** A finished run of TRACK: three checkpoints, at the start, half way and the end. */
	private static int postRun(String token, double seconds) throws Exception {
		StringBuilder history = new StringBuilder("[");
		for (int k = 0; k < 3; k++) {
			// checkpoint_time is seconds·k/2 for k = 0, 1, 2; for 660 s that gives 0.0, 330.0 and
			// 660.0.
			history.append(k == 0 ? "" : ",").append("{\"checkpoint_no\":").append(k + 1).append(",\"checkpoint_time\":")
					.append(seconds * k / 2).append(",\"latitude\":39.78,\"longitude\":116.46}");
		}
		JSONObject reply = call("POST", "/api/v1/race/run", "token", token, "energy", "100", "track_id",
				String.valueOf(TRACK), "used_time", String.valueOf(seconds), "sign_history", history.append("]").toString());
		// The run id from the reply is what the ranking detail opens for demo's own run.
		return reply.getJSONObject("result").getInt("run_id");
	}

	/** Decodes one reply of the server as the screens have it decoded. */
	private static JSONObjectModel fetch(BasicObjectFromCacheOrNetwork<?> request, String... params) throws Exception {
		// A one-slot array lets the callback, which runs later, hand back either the model or the
		// exception.
		final Object[] out = new Object[1];
		request.request(App.app, null, new AsyncTaskResultListener<JSONObjectModel>() {
			@Override
			public void onAsyncTaskSuccess(JSONObjectModel jom) {
				out[0] = jom;
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				out[0] = e;
			}
		}, 0, 0, false, null, params);
		// The test polls until either callback has run, and a failure is rethrown so that the test
		// fails with its cause.
		AppTestSupport.waitFor(() -> out[0] != null);
		if (out[0] instanceof Exception) {
			throw (Exception) out[0];
		}
		return (JSONObjectModel) out[0];
	}

	/** The row view at this adapter position, scrolled into view. */
	private static View row(final ListView list, final int position) throws Exception {
		// setSelection brings the row into view; the child index is the position minus the first
		// visible position, and waitFor covers the layout pass that creates the child.
		list.setSelection(position);
		AppTestSupport.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of these views, one a line (a single view: its text alone). */
	private static String text(Object root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The root may be an activity or a view.
			View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
			// With one id no newline is added, so a single text compares as it is; with several
			// ids each text, the last included, ends with a newline.
			sb.append(((TextView) v).getText()).append(ids.length > 1 ? "\n" : "");
		}
		return sb.toString();
	}

	/** Waits until the list's adapter holds this many rows (headers included). */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		// The adapter may not be set yet, hence the null check.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	private static void waitForHud(final String text) throws Exception {
		// Messages shown by the screens are read through dialogText, the same way as dialogs.
		AppTestSupport.waitFor(() -> AppTestSupport.dialogText().contains(text));
	}

	/** Scrolls the list to its end and drags upwards there, as a finger would. */
	private static void pullUp(View swipe, final ListView list) throws Exception {
		// Selecting the last row and waiting until the list cannot scroll down leaves it at its
		// end, where an upward drag loads more.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppTestSupport.waitFor(() -> !list.canScrollVertically(1));
		pull(swipe, -300);
	}

	/** A drag of dy pixels on the view (down when positive), then release. */
	private static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at the view's centre, and a negative dy drags upwards.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// The events go down, then a move to a quarter of dy, then to the full dy, then up, each
		// 20 ms after the last.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void key(View view, int code) {
		// Both down and up are sent, and the looper then idles so that the key's handling runs
		// before the caller checks.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppTestSupport.idle();
	}

	/** Taps the list's row at this adapter position (headers included), scrolled into view. */
	private static void tapRow(final ListView list, final int position) throws Exception {
		// The row view, its position and its id are passed as a real tap on that row would pass
		// them.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** A call to the server stand-in, as another device would make it; returns its reply. */
	static JSONObject call(String method, String path, String... kv) throws Exception {
		// kv alternates names and values; only the values are URL-encoded as UTF-8.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		boolean post = "POST".equals(method);
		// A GET puts the form in the query string, and a POST writes it as the body.
		HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + path
				+ (post ? "" : "?" + form)).openConnection();
		c.setRequestMethod(method);
		if (post) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// The reply is read whole and parsed as JSON; an HTTP error status makes getInputStream
		// throw, which fails the test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
