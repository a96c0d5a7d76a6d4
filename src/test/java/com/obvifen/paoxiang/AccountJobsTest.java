/*
 * Drives the app's account screens end to end under Robolectric against a local HTTP server. It
 * covers registering with an SMS code and filling the profile, going back after a refused register
 * code, resetting a forgotten password, logging out, error dialogs and expired tokens. Each test
 * builds its first screen itself, then hands every started intent to AppTestSupport.launch so the
 * screens follow one another as on a device. Replies are awaited with waitFor, SMS codes are read
 * from the server's printed output, and sub-screen results are fed back with giveResult.
 */
package com.obvifen.paoxiang;

import static com.obvifen.paoxiang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.db.Account;
import com.obvifen.paoxiang.io.db.AccountDb;
import com.obvifen.paoxiang.models.models.UserInfo;
import com.obvifen.paoxiang.ui.activitys.ForgetPassStep1Activity;
import com.obvifen.paoxiang.ui.activitys.ForgetPassStep2Activity;
import com.obvifen.paoxiang.ui.activitys.LauncherActivity;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.RegisterStep1Activity;
import com.obvifen.paoxiang.ui.activitys.RegisterStep2Activity;
import com.obvifen.paoxiang.ui.activitys.RegisterStep3Activity;
import com.obvifen.paoxiang.ui.activitys.ResetPassActivity;
import com.obvifen.paoxiang.ui.activitys.ResetPassSuccessActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.activitys.plan.CityListActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsEditSingleTextActivity;
import com.obvifen.paoxiang.ui.activitys.settings.SettingsEditSingleTextAutocompleteActivity;
import com.obvifen.paoxiang.ui.views.wheel.WheelVerticalView;
import com.obvifen.paoxiang.utils.CommonTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Shared by all tests; random numbers make it likely that each test gets a telephone the
	 * long-lived server has not seen.
	 */
	private static final Random random = new Random();

	@Before
	public void setUp() throws Exception {
		// Drops singletons left by earlier tests; server() then returns the one server kept for
		// the whole run, starting it if needed.
		AppTestSupport.freshApp();
		AppTestSupport.server();
	}

	/**
	 * The full sign-up path: SMS code, account, then every profile field, checked at the end
	 * against what a fresh login returns.
	 */
	@Test
	public void registerWithSmsCodeThenFillProfile() throws Exception {
		// The username is u plus the last eight digits, so it is as unique as the number.
		String tel = newTelephone(), username = "u" + tel.substring(3);
		RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
		type(step1, R.id.et_mobile, tel);
		Button getCode = step1.findViewById(R.id.btn_get_sec_code);
		getCode.performClick();
		// Both must hold before the code is typed: the server has printed the code, and the button
		// has begun its countdown.
		waitFor(() -> AppTestSupport.smsCode(tel) != null && getCode.getText().toString().endsWith("秒后重发"));
		assertFalse(getCode.isEnabled());
		type(step1, R.id.et_sec_code, AppTestSupport.smsCode(tel));
		step1.findViewById(R.id.btn_register_step1).performClick();
		// Awaited rather than read at once, because the next screen only starts after the server
		// has replied.
		Intent next = AppTestSupport.waitForNextActivity(step1);
		assertEquals(RegisterStep2Activity.class.getName(), next.getComponent().getClassName());

		RegisterStep2Activity step2 = AppTestSupport.launch(next);
		fillStep2(step2, username, "secret1");
		next = AppTestSupport.waitForNextActivity(step2);
		assertEquals(RegisterStep3Activity.class.getName(), next.getComponent().getClassName());
		// Registering already logs the new user in, before any profile is filled.
		assertTrue(CommonTool.isLogin(App.app));

		RegisterStep3Activity step3 = AppTestSupport.launch(next);
		// name, through the text editor screen
		step3.findViewById(R.id.rl_name).performClick();
		// This intent is both launched and later matched in giveResult.
		Intent nameIntent = shadowOf(step3).getNextStartedActivity();
		SettingsEditSingleTextActivity nameEdit = AppTestSupport.launch(nameIntent);
		type(nameEdit, R.id.etItem, "张三");
		nameEdit.findViewById(R.id.btnNavigatationRight).performClick();
		// The editor finished itself on the right button; its result now fills the name row.
		giveResult(step3, nameIntent, nameEdit);
		assertEquals("张三", text(step3, R.id.tv_name));
		// gender, weight, height on the wheel
		pickOnWheel(step3, R.id.rl_gendder, 1);
		pickOnWheel(step3, R.id.rl_weight, 40);
		pickOnWheel(step3, R.id.rl_height, 72);
		// The indexes picked above map to these values: gender 1 to 女, weight 40 to 70Kg, height
		// 72 to 172cm.
		assertEquals("女", text(step3, R.id.tv_gender));
		assertEquals("70Kg", text(step3, R.id.tv_weight));
		assertEquals("172cm", text(step3, R.id.tv_height));
		// school, picked from the suggestions the server gives
		step3.findViewById(R.id.rl_school).performClick();
		Intent schoolIntent = shadowOf(step3).getNextStartedActivity();
		final SettingsEditSingleTextAutocompleteActivity schoolEdit = AppTestSupport.launch(schoolIntent);
		final AutoCompleteTextView actv = schoolEdit.findViewById(R.id.actvItem);
		actv.requestFocus();
		actv.setText("清华");
		// Suggestions come from the server after the text changes, so the adapter fills
		// asynchronously.
		waitFor(() -> actv.getAdapter().getCount() > 0);
		// Robolectric's windows report themselves GONE, so the widget won't drop the list down itself
		actv.showDropDown();
		// Lets the posted drop-down work run before a completion is committed.
		AppTestSupport.idle();
		// Commits the first suggestion as the keyboard would.
		actv.onCommitCompletion(new CompletionInfo(0, 0, actv.getAdapter().getItem(0).toString()));
		assertEquals("清华大学", actv.getText().toString());
		schoolEdit.findViewById(R.id.btnNavigatationRight).performClick();
		// The chosen suggestion's id goes back in the result, as a string.
		assertEquals("2", shadowOf(schoolEdit).getResultIntent().getStringExtra("school_id"));
		giveResult(step3, schoolIntent, schoolEdit);
		assertEquals("清华大学", text(step3, R.id.tv_school));

		// Saving goes through the server, so the next screen is awaited; afterwards the local user
		// info carries the school id.
		step3.findViewById(R.id.btn_suibian).performClick();
		next = AppTestSupport.waitForNextActivity(step3);
		assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, CommonTool.getCurUserInfo(App.app).school_id);

		// the server keeps the profile: it comes back with the next login
		AppTestSupport.login(username, "secret1");
		// Read after the fresh login, so each value below is what the server returned. Wheel index
		// 1 comes back as gender 2.
		UserInfo user = CommonTool.getCurUserInfo(App.app);
		assertEquals("张三", user.truename);
		assertEquals(2, user.gender);
		assertEquals(70, user.weight);
		assertEquals(172, user.height);
		assertEquals(2, user.school_id);
		assertEquals("清华大学", user.schoolname);
	}

	/**
	 * Step 3 with no user logged in opens the login screen at creation. Backing out of login
	 * without logging in returns a result that makes step 3 finish.
	 */
	@Test
	public void profileStepClosesWhenItsLoginIsLeftWithoutAUser() throws Exception {
		RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class).setup().get();
		Intent loginIntent = shadowOf(step3).getNextStartedActivity();
		LoginActivity login = AppTestSupport.launch(loginIntent);
		login.onBackPressed();
		giveResult(step3, loginIntent, login);
		assertTrue(step3.isFinishing());
	}

	/**
	 * Step 2 is launched directly with the mobile and code extras step 1 would pass, using a code
	 * the server refuses.
	 */
	@Test
	public void wrongCodeAtRegisterGoesBackToStep1WithTheNumber() throws Exception {
		String tel = newTelephone();
		Intent intent = new Intent(App.app, RegisterStep2Activity.class).putExtra("mobile", tel).putExtra("code", "000000");
		RegisterStep2Activity step2 = AppTestSupport.launch(intent);
		fillStep2(step2, "u" + tel.substring(3), "secret1");

		// The refused register goes back to step 1, closes step 2, prefills the number and leaves
		// nobody logged in.
		Intent next = AppTestSupport.waitForNextActivity(step2);
		assertEquals(RegisterStep1Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(step2.isFinishing());
		assertEquals(tel, text(AppTestSupport.launch(next), R.id.et_mobile));
		assertFalse(CommonTool.isLogin(App.app));
	}

	/**
	 * Covers the forgotten-password path: an unknown number, a fresh SMS code, a too-short code, a
	 * new password, and a login with it.
	 */
	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		String tel = newTelephone(), username = "r" + tel.substring(3);
		// The user must exist first; it is created over HTTP so that only the reset screens are
		// driven.
		registerOverHttp(tel, username, "oldpass");

		ForgetPassStep1Activity step1 = Robolectric.buildActivity(ForgetPassStep1Activity.class).setup().get();
		// A second random number, never registered, gets the not-registered dialog and no next
		// screen.
		String unknown = newTelephone();
		type(step1, R.id.etMobile, unknown);
		step1.findViewById(R.id.btnForgetStep1).performClick();
		waitFor(() -> AppTestSupport.dialogText().contains("手机号" + unknown + "：该手机号码未注册"));
		assertNull(shadowOf(step1).getNextStartedActivity());
		type(step1, R.id.etMobile, tel);
		step1.findViewById(R.id.btnForgetStep1).performClick();
		Intent next = AppTestSupport.waitForNextActivity(step1);
		assertEquals(ForgetPassStep2Activity.class.getName(), next.getComponent().getClassName());

		ForgetPassStep2Activity step2 = AppTestSupport.launch(next);
		// The tip shows the number's last four digits, from index 7 of the 11.
		assertTrue(text(step2, R.id.tvTip).contains(tel.substring(7)));
		// Remembered so the wait below can tell the reset code from the one sent at registration.
		final String registerCode = AppTestSupport.smsCode(tel);
		Button getCode = step2.findViewById(R.id.btnGetSecurityCode);
		getCode.performClick();
		waitFor(() -> !registerCode.equals(AppTestSupport.smsCode(tel)) && AppTestSupport.dialogText().contains("短信验证码已发送"));
		assertTrue(getCode.getText().toString().endsWith("秒后重发"));
		assertFalse(getCode.isEnabled());
		String code = AppTestSupport.smsCode(tel);
		// Dropping the first digit leaves five digits, which the length check below rejects.
		type(step2, R.id.etSecurityCode, code.substring(1));
		step2.findViewById(R.id.btnForgetStep2).performClick();
		waitFor(() -> AppTestSupport.dialogText().contains("短信验证码长度为6位"));
		type(step2, R.id.etSecurityCode, code);
		step2.findViewById(R.id.btnForgetStep2).performClick();
		// Read at once, with no wait: the correct code leads straight to ResetPassActivity.
		next = shadowOf(step2).getNextStartedActivity();
		assertEquals(ResetPassActivity.class.getName(), next.getComponent().getClassName());

		ResetPassActivity reset = AppTestSupport.launch(next);
		type(reset, R.id.etUserPass, "newpass");
		type(reset, R.id.etUserPassConfirm, "newpass");
		reset.findViewById(R.id.btnResetPassOK).performClick();
		// Awaited because the new password is sent to the server.
		next = AppTestSupport.waitForNextActivity(reset);
		assertEquals(ResetPassSuccessActivity.class.getName(), next.getComponent().getClassName());

		ResetPassSuccessActivity done = AppTestSupport.launch(next);
		done.findViewById(R.id.btnGotoLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new password reaches CityListActivity, so the server took it.
		assertEquals(CityListActivity.class.getName(), AppTestSupport.login(username, "newpass").getComponent().getClassName());
	}

	/**
	 * Logging out from the settings tab, after a confirmation dialog, clears the account row and
	 * the login state.
	 */
	@Test
	public void logOutFromSettingsTab() throws Exception {
		AppTestSupport.login("demo", "123456");
		// Kept to check afterwards that the account row is gone.
		long userId = CommonTool.getCurUserInfo(App.app).id;
		// the update check ran today already
		CommonTool.setGlobal("version", "time", String.valueOf(System.currentTimeMillis() / 86400000L), App.app);
		Intent intent = new Intent(App.app, MainActivity.class).putExtra("city_code", 110000L).putExtra("city_name", "北京");
		MainActivity main = AppTestSupport.launch(intent);
		// Each idle runs the posted work, so the tab's views and the dialog exist before they are
		// looked up.
		main.findViewById(R.id.rbSettings).performClick();
		AppTestSupport.idle();
		main.findViewById(R.id.btn_logout).performClick();
		AppTestSupport.idle();

		// The positive button confirms the logout question.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppTestSupport.dialogText().contains("您确定要退出此帐号吗？"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();

		// Logging out starts the login screen, finishes the main screen, deletes the account row
		// and leaves no user logged in.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(AccountDb.getInstance().queryByUserId(userId));
		assertFalse(CommonTool.isLogin(App.app));
	}

	/** 2001 shows the server's text; other codes (2009, 1098) their own message. */
	@Test
	public void serverErrorsAreShownToTheUser() throws Exception {
		// A number the server already knows, so asking it for a code is refused with the server's
		// own message.
		RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
		type(step1, R.id.et_mobile, "13800000000");
		step1.findViewById(R.id.btn_get_sec_code).performClick();
		waitFor(() -> AppTestSupport.dialogText().contains("短信验证码获取失败：该手机号码已注册"));

		// A fresh number with a code that was never sent: step 1 shows the wrong-or-expired
		// message and stays.
		String tel = newTelephone();
		type(step1, R.id.et_mobile, tel);
		type(step1, R.id.et_sec_code, "000000");
		step1.findViewById(R.id.btn_register_step1).performClick();
		waitFor(() -> AppTestSupport.dialogText().contains("短信验证码错误或已过期"));
		assertNull(shadowOf(step1).getNextStartedActivity());

		// three codes a day, each once the countdown has run out
		Button getCode = step1.findViewById(R.id.btn_get_sec_code);
		// last holds the previous code so that each wait expects a new one; before is a final copy
		// the lambda can capture.
		String last = null;
		for (int i = 0; i < 3; i++) {
			// 61 s on the looper clock runs past the resend countdown, so the button is enabled
			// again with its usual label.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(getCode.isEnabled());
			assertEquals("获取验证码", getCode.getText().toString());
			getCode.performClick();
			final String before = last;
			waitFor(() -> AppTestSupport.smsCode(tel) != null && !AppTestSupport.smsCode(tel).equals(before));
			last = AppTestSupport.smsCode(tel);
		}
		// The fourth request on the same day is refused by the server's limit of three per number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		getCode.performClick();
		waitFor(() -> AppTestSupport.dialogText().contains("短信验证码获取次数超过限制，一个手机号码每天最多3次"));
	}

	/** A token past its expiry time locally, or refused by the server (>= 2101), sends the user to log in. */
	@Test
	public void expiredTokenSendsUserToLogin() throws Exception {
		// Two cases: a token the server refuses though it has not expired locally, and a token
		// whose local expiry time has passed.
		AppTestSupport.login("demo", "123456");
		Account account = AccountDb.getInstance().queryByUserId(CommonTool.getCurUserInfo(App.app).id);
		// Not expired locally, so only the server can reject it.
		account.setAccess_token("no-such-token");
		AccountDb.getInstance().update(account);
		RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class).setup().get();
		// With a user logged in, step 3 does not start login at creation.
		assertNull(shadowOf(step3).getNextStartedActivity());
		// A profile change, so the save sends a request that carries the refused token.
		pickOnWheel(step3, R.id.rl_weight, 10);
		step3.findViewById(R.id.btn_suibian).performClick();
		Intent next = AppTestSupport.waitForNextActivity(step3);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1011, next.getIntExtra("request_code", -1));
		assertTrue(AppTestSupport.dialogText().contains("登录过期，请重新登录"));

		// Second case: an expiry one second in the past makes the account count as logged out
		// locally, with no request.
		account.setAccount_access_token_expired_time(new Date(System.currentTimeMillis() - 1000));
		AccountDb.getInstance().update(account);
		assertNull(CommonTool.getCurUserInfo(App.app));
		// The launcher then routes to login, and the stored USER_INFO is cleared.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		next = AppTestSupport.waitForNextActivity(launcher);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(CommonTool.isLogin(App.app));
		assertNull(CommonTool.getGlobal("USER", "USER_INFO", App.app));
	}

	// ---------------------------------------------------------------- helpers

	private static String newTelephone() {
		// 139 plus eight zero-padded random digits, always 11 digits; 42 gives 13900000042.
		return "139" + String.format("%08d", random.nextInt(100000000));
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the username and the password twice, then submits; the caller waits for the result.
	 */
	private static void fillStep2(RegisterStep2Activity step2, String username, String password) {
		type(step2, R.id.etUserName, username);
		type(step2, R.id.etUserPass, password);
		type(step2, R.id.etUserPassConfirm, password);
		step2.findViewById(R.id.btnRegister).performClick();
	}

	/** Opens the wheel from a row, turns it to the item and confirms. */
	private static void pickOnWheel(Activity step3, int row, int item) {
		// The row opens the wheel; setCurrentItem takes an index, not the value shown.
		step3.findViewById(row).performClick();
		((WheelVerticalView) step3.findViewById(R.id.wheel_view_wv)).setCurrentItem(item);
		step3.findViewById(R.id.btn_wheelview_ok).performClick();
	}

	/** The sub-screen has finished; its result goes back to the screen that asked, as the system does. */
	private static void giveResult(Activity caller, Intent request, Activity sub) {
		// A result is only passed back once the sub-screen has finished itself.
		assertTrue(sub.isFinishing());
		// Hands the sub-screen's result code and intent to the caller's onActivityResult for the
		// original request.
		shadowOf(caller).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** The precondition of the reset job: a user registered straight against the server. */
	private static void registerOverHttp(String tel, String username, String password) throws Exception {
		// Asks for an SMS code first, so register has a code to check; it is then read from the
		// server output.
		post("/api/v1/common/sms", "type=1&imei=test&telephone=" + tel);
		String json = post("/api/v1/user/register", "imei=test&username=" + username + "&password=" + password
				+ "&repassword=" + password + "&telephone=" + tel + "&code=" + AppTestSupport.smsCode(tel));
		// The reply JSON is the assert message, so a failure shows why.
		assertTrue(json, json.contains("\"status\":1"));
	}

	private static String post(String path, String form) throws Exception {
		// A plain POST of a form body; getInputStream throws on an HTTP error status.
		HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
