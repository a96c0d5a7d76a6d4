/*
 * Exercises the settings screens against the test server from AppTestSupport. It covers profile
 * editing through text, wheel and autocomplete sub-screens, expired logins, feedback, the about
 * and policy pages, the demo-mode switch, the once-a-day version check with download and install,
 * and the info-tip screen. Each sub-screen is launched from the intent its caller started, and
 * deliver hands its result back. Server-side effects are checked by logging in over HTTP or by
 * reading the server's feedback list through reflection. register() creates a new random user, so
 * profile edits start from an empty profile.
 */
package com.obvifen.paoxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.db.Account;
import com.obvifen.paoxiang.io.db.AccountDb;
import com.obvifen.paoxiang.services.UpdateService;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.InfotipActivity;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.activitys.settings.AboutActivity;
import com.obvifen.paoxiang.ui.activitys.settings.FeedbackActivity;
import com.obvifen.paoxiang.ui.activitys.settings.PolicyActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsDetailActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsEditSingleTextActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsEditSingleTextAutocompleteActivity;
import com.obvifen.paoxiang.utils.CommonTool;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Settings jobs: profile, feedback, about/policy, demo mode, update, info tip. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from reset app state; the profile tests then log in or register
		// themselves.
		AppTestSupport.freshApp();
	}

	@Test
	public void profileEditsAreSavedOnServerAndShown() throws Exception {
		String[] user = register();
		MainActivity main = openSettingsTab(user[0]);
		// The settings tab shows the username with the telephone on the next line.
		assertTrue(AppTestSupport.screenText(main).contains(user[0] + "\n" + user[1]));
		main.findViewById(R.id.rl_user_info).performClick();
		SettingsDetailActivity detail = AppTestSupport.launch(AppTestSupport.waitForNextActivity(main));
		assertEquals(user[0], text(detail, R.id.settings_detail_username));
		assertEquals(user[1], text(detail, R.id.settings_detail_account));
		// A new user has no weight, shown as --Kg.
		assertEquals("--Kg", text(detail, R.id.settings_detail_weight));

		// name: an empty one is refused, then a real one is saved and handed back
		detail.findViewById(R.id.settings_detail_modify_name_layout).performClick();
		Intent nameIntent = AppTestSupport.waitForNextActivity(detail);
		SettingsEditSingleTextActivity name = AppTestSupport.launch(nameIntent);
		((EditText) name.findViewById(R.id.etItem)).setText("");
		name.findViewById(R.id.btnNavigatationRight).performClick();
		AppTestSupport.idle();
		// An empty name is refused with a dialog, and the screen stays open.
		assertTrue(AppTestSupport.dialogText().contains("请填写姓名"));
		((EditText) name.findViewById(R.id.etItem)).setText("张小跑");
		name.findViewById(R.id.btnNavigatationRight).performClick();
		// Saving goes to the server first; the screen finishes only after that succeeds.
		waitFinishing(name);
		// The name screen's result carries the new name back to the profile.
		deliver(detail, nameIntent, name);
		assertEquals("张小跑", text(detail, R.id.settings_detail_name));

		// gender, weight, height through the wheel
		pickOnWheel(detail, R.id.settings_detail_gendder_layout, 1);
		assertEquals("女", text(detail, R.id.settings_detail_gendder));
		pickOnWheel(detail, R.id.settings_detail_weight_layout, 40);
		assertEquals("70Kg", text(detail, R.id.settings_detail_weight));
		pickOnWheel(detail, R.id.settings_detail_height_layout, 80);
		assertEquals("180cm", text(detail, R.id.settings_detail_height));

		// school: typed, picked from the server's suggestions
		detail.findViewById(R.id.settings_detail_school_layout).performClick();
		Intent schoolIntent = AppTestSupport.waitForNextActivity(detail);
		SettingsEditSingleTextAutocompleteActivity school = AppTestSupport.launch(schoolIntent);
		final AutoCompleteTextView actv = school.findViewById(R.id.actvItem);
		actv.setText("体育");
		// Suggestions come from the server, so the test waits for the adapter to fill.
		AppTestSupport.waitFor(() -> actv.getAdapter().getCount() > 0);
		actv.showDropDown(); // what the field does itself when its window has focus
		AppTestSupport.idle();
		// Picks the first suggestion, which replaces the typed text with the full school name.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		assertEquals("北京体育大学", actv.getText().toString());
		school.findViewById(R.id.btnNavigatationRight).performClick();
		waitFinishing(school);
		deliver(detail, schoolIntent, school);
		assertEquals("北京体育大学", text(detail, R.id.settings_detail_school));

		// Logs in over HTTP to read the user exactly as the server stored it.
		JSONObject saved = new JSONObject(post("/api/v1/user/login", "imei=t&username=" + user[0] + "&password=123456"))
				.getJSONObject("result").getJSONObject("user");
		assertEquals("张小跑", saved.getString("truename"));
		// The second wheel entry, shown as 女, is stored as gender 2.
		assertEquals(2, saved.getInt("gender"));
		assertEquals(70, saved.getInt("weight"));
		assertEquals(180, saved.getInt("height"));
		assertEquals("北京体育大学", saved.getString("schoolname"));
		// A freshly built profile screen shows the values now stored in the app.
		String again = AppTestSupport.screenText(Robolectric.buildActivity(SettingsDetailActivity.class).setup().get());
		assertTrue(again, again.contains("张小跑\n性别\n女\n学校\n北京体育大学\n体重\n70Kg\n身高\n180cm"));
	}

	@Test
	public void expiredLoginOnProfileGoesToLoginAndBack() throws Exception {
		String[] user = register();
		AppTestSupport.login(user[0], "123456");
		long id = CommonTool.getCurUserInfo(App.app).id;
		Account account = AccountDb.getInstance().queryByUserId(id);

		// a token past its time: no longer logged in, the profile asks to log in and then shows the user
		account.setAccount_access_token_expired_time(new Date(System.currentTimeMillis() - 1000));
		AccountDb.getInstance().update(account);
		assertFalse(CommonTool.isLogin(App.app));
		// Being logged out also means no user info is stored.
		assertEquals(null, CommonTool.getGlobal("USER", "USER_INFO", App.app));
		// Opening the profile without a user starts the login screen at once.
		SettingsDetailActivity detail = Robolectric.buildActivity(SettingsDetailActivity.class).setup().get();
		Intent loginIntent = AppTestSupport.waitForNextActivity(detail);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = loginThrough(loginIntent, user[0]);
		deliver(detail, loginIntent, login);
		// After the login result comes back, the profile shows the user who logged in.
		assertEquals(user[0], text(detail, R.id.settings_detail_username));

		// a token the server no longer takes: the save is refused and the login screen comes up
		account = AccountDb.getInstance().queryByUserId(id);
		// The token is replaced with one the server refuses, while the login still looks valid
		// locally.
		account.setAccess_token("stale");
		AccountDb.getInstance().update(account);
		detail.findViewById(R.id.settings_detail_weight_layout).performClick();
		// Confirming the wheel without moving it still sends a save, which the server refuses.
		detail.findViewById(R.id.wheel_view_ok).performClick();
		Intent next = AppTestSupport.waitForNextActivity(detail);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The profile asks for the login with request code 1002.
		assertEquals(1002, next.getIntExtra("request_code", -1));
		AppTestSupport.idle();
		assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("登录过期，请重新登录"));
		// The refused save leaves the weight as it was.
		assertEquals("--Kg", text(detail, R.id.settings_detail_weight));
	}

	@Test
	public void profileClosesWhenItsLoginIsLeftWithoutAUser() throws Exception {
		SettingsDetailActivity detail = Robolectric.buildActivity(SettingsDetailActivity.class).setup().get();
		Intent loginIntent = AppTestSupport.waitForNextActivity(detail);
		LoginActivity login = AppTestSupport.launch(loginIntent);
		// Backing out of the login leaves no user, and that result closes the profile.
		login.onBackPressed();
		deliver(detail, loginIntent, login);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void profileOpensForStoredUserWithoutOptionalFields() throws Exception {
		AppTestSupport.login("demo", "123456");
		JSONObject user = new JSONObject(CommonTool.getGlobal("USER", "USER_INFO", App.app));
		// Removing fields the profile shows must not stop it from opening; weight falls back to
		// --Kg.
		user.remove("age"); // fields a server may leave out when the user never gave them
		user.remove("weight");
		CommonTool.setGlobal("USER", "USER_INFO", user.toString(), App.app);
		SettingsDetailActivity detail = Robolectric.buildActivity(SettingsDetailActivity.class).setup().get();
		assertEquals("demo", text(detail, R.id.settings_detail_username));
		assertEquals("--Kg", text(detail, R.id.settings_detail_weight));
	}

	@Test
	public void feedbackIsStoredByServer() throws Exception {
		String[] user = register();
		MainActivity main = openSettingsTab(user[0]);
		String id = String.valueOf(CommonTool.getCurUserInfo(App.app).id);
		main.findViewById(R.id.ll_feedback).performClick();
		FeedbackActivity feedback = AppTestSupport.launch(AppTestSupport.waitForNextActivity(main));

		// Sending with no text is refused with a dialog, before anything is sent.
		feedback.findViewById(R.id.activity_navbar_right_btn).performClick();
		AppTestSupport.idle();
		assertTrue(AppTestSupport.dialogText().contains("请填写反馈内容"));
		((EditText) feedback.findViewById(R.id.feedback_content_edittext)).setText("第三个检查点不好找");
		feedback.findViewById(R.id.activity_navbar_right_btn).performClick();
		// The screen finishes once the server accepts the feedback.
		waitFinishing(feedback);
		assertEquals("提交反馈成功", toastText());
		// Read from the server's own list, so this shows the feedback was stored rather than only
		// acknowledged.
		assertEquals("第三个检查点不好找", lastFeedback(id));

		// the server no longer takes the token: log in again, and the feedback goes out on return
		Account account = AccountDb.getInstance().queryByUserId(Long.parseLong(id));
		account.setAccess_token("stale");
		AccountDb.getInstance().update(account);
		// A fresh screen with a refused token: sending opens the login instead.
		feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_content_edittext)).setText("希望增加夜跑线路");
		feedback.findViewById(R.id.activity_navbar_right_btn).performClick();
		Intent loginIntent = AppTestSupport.waitForNextActivity(feedback);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		// The feedback kept on the screen is sent again once the login result returns.
		deliver(feedback, loginIntent, loginThrough(loginIntent, user[0]));
		waitFinishing(feedback);
		assertEquals("希望增加夜跑线路", lastFeedback(id));
	}

	@Test
	public void aboutAndPolicyPagesOpenFromSettings() throws Exception {
		MainActivity main = openSettingsTab("demo");
		main.findViewById(R.id.ll_about_us).performClick();
		AboutActivity about = AppTestSupport.launch(AppTestSupport.waitForNextActivity(main));
		// The about page shows the app name and version text.
		assertTrue(AppTestSupport.screenText(about).contains("PaoXiang\n版本 1.0"));
		about.findViewById(R.id.btn_about_back).performClick();
		assertTrue(about.isFinishing());

		main.findViewById(R.id.ll_policy).performClick();
		PolicyActivity policy = AppTestSupport.launch(AppTestSupport.waitForNextActivity(main));
		assertTrue(AppTestSupport.screenText(policy).contains("使用条款和隐私政策"));
		policy.findViewById(R.id.btn_policy_back).performClick();
		assertTrue(policy.isFinishing());
	}

	@Test
	public void demoModeSwitchIsStoredAndOnlyShownWhenVerbose() throws Exception {
		MainActivity main = openSettingsTab("demo");
		// The row shows because L.isVerbose is true in these tests; the finally block below
		// restores it.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_demo_mode).getVisibility());
		// Each tap flips the stored value between "1" and "0", and isDemoMode follows it.
		main.findViewById(R.id.tb_demo_mode).performClick();
		assertEquals("1", CommonTool.getGlobal("CONFIG", "DEMO_MODE", App.app));
		assertTrue(CommonTool.isDemoMode(App.app));
		main.findViewById(R.id.tb_demo_mode).performClick();
		assertEquals("0", CommonTool.getGlobal("CONFIG", "DEMO_MODE", App.app));
		assertFalse(CommonTool.isDemoMode(App.app));

		CommonTool.setGlobal("CONFIG", "DEMO_MODE", "1", App.app);
		// L.isVerbose is static and shared, so it is set back in finally even if an assert fails.
		L.isVerbose = false;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.rbSettings).performClick();
			AppTestSupport.idle();
			// With verbose off the row is hidden, and the stored "1" no longer turns demo mode on.
			assertEquals(View.GONE, main.findViewById(R.id.ll_demo_mode).getVisibility());
			assertFalse(CommonTool.isDemoMode(App.app));
		} finally {
			L.isVerbose = true;
		}
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedToInstall() throws Exception {
		AppTestSupport.server();
		// The download is set up with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class, cityIntent()).setup();
		// The dialog lists the server's version and its notes.
		AppTestSupport.waitFor(() -> AppTestSupport.dialogText().contains("有新版本(1.1.0)，是否下载？\n1. 排行榜"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppTestSupport.idle();
		// Without Wi-Fi a second dialog asks before downloading; its cancel button continues.
		assertTrue(AppTestSupport.dialogText().contains("不是Wi-Fi环境"));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // 继续下载

		// Other services may have been started first, so started services are read until the
		// UpdateService one.
		Intent serviceIntent = shadowOf(App.app).getNextStartedService();
		while (!serviceIntent.getComponent().getClassName().equals(UpdateService.class.getName())) {
			serviceIntent = shadowOf(App.app).getNextStartedService();
		}
		assertEquals(UpdateService.class.getName(), serviceIntent.getComponent().getClassName());
		// The service is created and started by hand; Robolectric does not start it from the
		// intent.
		Robolectric.buildService(UpdateService.class, serviceIntent).create().startCommand(0, 1);
		// the progress notification, before the main thread hears the download is done
		NotificationManager nm = (NotificationManager) App.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download runs on another thread, so the notification is polled for up to 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(nm).getNotification(20050718) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The notification's RemoteViews are applied into a FrameLayout so their views can be
		// read.
		View progress = shadowOf(nm).getNotification(20050718).contentView.apply(App.app, new FrameLayout(App.app));
		assertEquals(100, ((ProgressBar) progress.findViewById(com.obvifen.commonlib.R.id.update_progress_bar)).getProgress());
		assertEquals("100%", text(progress, com.obvifen.commonlib.R.id.update_progress_desc));

		final Intent[] started = new Intent[1];
		// The install intent comes after the main thread hears the download finished.
		AppTestSupport.waitFor(() -> (started[0] = shadowOf(App.app).getNextStartedActivity()) != null);
		Intent install = started[0];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().endsWith("_1.1.0.apk"));
		// Opening the file as a zip and finding update.txt shows that the whole package arrived.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("update.txt"));
		}
		// The progress notification is removed once the download is done.
		assertEquals(null, shadowOf(nm).getNotification(20050718));
	}

	@Test
	public void versionIsCheckedOnceADayAndOnlyNewerOnesAsk() throws Exception {
		AppTestSupport.server();
		// Whole days since the epoch in UTC, the unit the version time is stored in.
		long today = System.currentTimeMillis() / 86400000L;
		// checked today already: no question
		CommonTool.setGlobal("version", "time", String.valueOf(today), App.app);
		assertFalse(mainAsksForUpdate());
		// last checked yesterday: asks; "later" puts the next question off to tomorrow
		CommonTool.setGlobal("version", "time", String.valueOf(today - 1), App.app);
		assertTrue(mainAsksForUpdate());
		// Cancel means later: the check counts as done today, and that a newer version exists is
		// remembered.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(String.valueOf(today), CommonTool.getGlobal("version", "time", App.app));
		assertEquals("true", CommonTool.getGlobal("version", "new", App.app));
		// Asked at most once a day.
		assertFalse(mainAsksForUpdate());
		// installed version as new as the server's: no question even when due
		CommonTool.removeGlobal("version", "time", App.app);
		// The installed versionCode is raised to 2 on the shadow package info.
		shadowOf(App.app.getPackageManager()).getInternalMutablePackageInfo(App.app.getPackageName()).versionCode = 2;
		assertFalse(mainAsksForUpdate());
	}

	@Test
	public void infoTipShowsTipAndLetsScannerDecodeAgain() throws Exception {
		Intent intent = new Intent(App.app, InfotipActivity.class).putExtra("info_tip", "请扫描检查点上的二维码")
				.putExtra("back_to", "scan_activity");
		InfotipActivity tip = Robolectric.buildActivity(InfotipActivity.class, intent).setup().get();
		assertTrue(AppTestSupport.screenText(tip).contains("请扫描检查点上的二维码"));
		// Back from the tip returns to the scanner with can_decode set, so scanning can resume.
		tip.onBackPressed();
		assertTrue(tip.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
		assertTrue(shadowOf(tip).getResultIntent().getBooleanExtra("can_decode", false));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user registered over HTTP (SMS code, then register): {username, telephone}. */
	private static String[] register() throws Exception {
		// 139 plus eight random digits, zero-padded: 42 gives 13900000042.
		String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
		post("/api/v1/common/sms", "imei=t&type=1&telephone=" + tel);
		// The username is s followed by the last eight digits.
		String name = "s" + tel.substring(3);
		// Registration needs the SMS code the test server issued for this number.
		post("/api/v1/user/register", "imei=t&username=" + name + "&password=123456&repassword=123456&telephone="
				+ tel + "&code=" + AppTestSupport.smsCode(tel));
		return new String[] { name, tel };
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + path).openConnection();
		// Writing a body switches HttpURLConnection from GET to POST.
		c.setDoOutput(true);
		// The body is sent and closed before the reply is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Intent cityIntent() {
		return new Intent(App.app, MainActivity.class).putExtra("city_code", 110000L).putExtra("city_name", "北京");
	}

	/** Logged in with a city chosen and today's update check done; the main screen on its settings tab. */
	private static MainActivity openSettingsTab(String user) throws Exception {
		// A stored city and today's check marked done mean the main screen asks for neither.
		CommonTool.setGlobal("USER", "SELECTED_CITY", "{\"district_id\":110000,\"district_name\":\"北京\"}", App.app);
		CommonTool.setGlobal("version", "time", String.valueOf(System.currentTimeMillis() / 86400000L), App.app);
		// login returns the main screen's intent, which is launched here.
		MainActivity main = AppTestSupport.launch(AppTestSupport.login(user, "123456"));
		main.findViewById(R.id.rbSettings).performClick();
		AppTestSupport.idle();
		return main;
	}

	/** Logs in on a login screen opened for a result; returns it once it has finished. */
	private static LoginActivity loginThrough(Intent loginIntent, String user) throws Exception {
		LoginActivity login = AppTestSupport.launch(loginIntent);
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etUserPass)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitFinishing(login);
		return login;
	}

	/** Hands the finished sub-screen's result back to the screen that started it. */
	private static void deliver(Activity caller, Intent started, Activity sub) {
		// Robolectric does not pass results between separately launched screens, so the
		// sub-screen's result is given to the caller's onActivityResult.
		shadowOf(caller).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		AppTestSupport.idle();
	}

	/** Opens a wheel row, drags the wheel up by the given number of items, confirms and waits for the save. */
	private static void pickOnWheel(final SettingsDetailActivity detail, int row, int items) throws Exception {
		detail.findViewById(row).performClick();
		View wheel = detail.findViewById(R.id.wheel_view_vertical);
		// One wheel item is twice 20sp in pixels: 40 px at density 1, so 40 items is a 1600 px
		// drag.
		int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				detail.getResources().getDisplayMetrics()) * 2);
		long t = SystemClock.uptimeMillis();
		// Press at y 100, move up by items × itemHeight over 0.5 s, then release there after 1.5
		// s.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 100 - items * itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 100 - items * itemHeight, 0));
		detail.findViewById(R.id.wheel_view_ok).performClick();
		// The wheel frame is hidden once the save has gone through.
		AppTestSupport.waitFor(() -> detail.findViewById(R.id.wheel_view_frame).getVisibility() == View.GONE);
	}

	/** Starts the main screen (update check due or not) and tells whether it asks about a new version. */
	private static boolean mainAsksForUpdate() throws Exception {
		// Clears earlier dialogs, so only a dialog from this start counts.
		ShadowDialog.reset();
		// Removed so the wait below sees the plan list's "0" from this start, not an earlier one.
		CommonTool.removeGlobal("CONFIG", "IS_REFRESH_INDEX", App.app);
		Robolectric.buildActivity(MainActivity.class, cityIntent()).setup();
		// the check goes out before the plan list's request, on the same queue: once the list is in, it has answered
		AppTestSupport.waitFor(() -> "0".equals(CommonTool.getGlobal("CONFIG", "IS_REFRESH_INDEX", App.app)));
		// Runs the looper, so an update dialog has been shown before the text is read.
		AppTestSupport.idle();
		return AppTestSupport.dialogText().contains("有新版本");
	}

	private static void waitFinishing(final Activity activity) throws Exception {
		AppTestSupport.waitFor(() -> activity.isFinishing());
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a View, so the same helper reads inflated notification views.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns an empty string when no toast has been shown.
		return toast == null ? "" : text(toast.getView(), R.id.widget_toast_text);
	}

	/** The last feedback the server keeps from this user (read from its state; nothing changed). */
	@SuppressWarnings("unchecked")
	private static String lastFeedback(String userId) throws Exception {
		// The server keeps feedback in a private list of {user id, text} pairs, read here through
		// reflection.
		Field field = AppTestSupport.server().getClass().getDeclaredField("feedback");
		field.setAccessible(true);
		String last = null;
		for (String[] f : (List<String[]>) field.get(AppTestSupport.server())) {
			// Later entries overwrite earlier ones, so the newest feedback from this user is
			// returned, or null if there is none.
			if (f[0].equals(userId)) {
				last = f[1];
			}
		}
		return last;
	}
}
