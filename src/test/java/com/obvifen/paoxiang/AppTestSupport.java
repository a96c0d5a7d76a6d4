/*
 * Gives the tests what a device and a backend would. One ApiServer per JVM runs on a free port,
 * with System.out copied into a buffer so that sent SMS codes can be read back. App singletons are
 * reset by reflection, and helpers pump the Robolectric main looper until background results
 * arrive. Tests call freshApp first, then chain launch and waitForNextActivity to follow the
 * screens; dialogText and screenText read what a user would see.
 */
package com.obvifen.paoxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvifen.paoxiang.ui.activitys.LoginActivity;


import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * What the host does for the app under Robolectric: the server stand-in, fresh singletons, and
 * waiting for the app's background work to come back to the main thread.
 */
public final class AppTestSupport {
	/**
	 * Null until the first server() call, then kept for the whole JVM, so all tests share one
	 * server and its registered users.
	 */
	private static ApiServer server;
	/** What the server stand-in printed: it prints each SMS code it sends, as the SMS gateway would deliver it. */
	private static final StringBuffer serverOutput = new StringBuffer();

	private AppTestSupport() {
	}

	/** Starts the server stand-in once and points the app's server setting at it. */
	public static ApiServer server() throws Exception {
		// Only the first call replaces System.out and starts the server; later calls just return
		// it.
		if (server == null) {
			final PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					// Single bytes go through the array method, so both paths record the same way.
					write(new byte[] {(byte) b}, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					// Server threads and the test thread both print, hence the synchronized
					// StringBuffer; every chunk still reaches the real console.
					serverOutput.append(new String(b, off, len));
					out.write(b, off, len);
				}
			}, true));
			// Port 0 lets the system pick a free port; baseUrl reports the one it got.
			server = ApiServer.start(0);
			// Set after start, so the value carries the real port.
			System.setProperty("paoxiang.server", server.baseUrl());
		}
		return server;
	}

	/** A fresh app, its server setting pointed at the stand-in unless given: no singleton from an earlier test. */
	public static void freshApp() throws Exception {
		// Only starts the server when no address is set yet.
		if (System.getProperty("paoxiang.server") == null) {
			server();
		}
		// Setting each static instance field to null drops the singletons of earlier tests; a
		// missing class or field throws here.
		for (String name : new String[] {"io.db.DbManager", "io.db.AccountDb", "io.db.TrackDb", "io.db.TrackPointDb",
				"logic.manager.TrackManager", "logic.manager.MyLocationManager"}) {
			Field field = Class.forName("com.obvifen.paoxiang." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Runs work already posted to the main looper before the test begins.
		idle();
	}

	/** The last SMS code the server sent to this telephone. */
	public static String smsCode(String telephone) {
		// Scans the whole output each time and keeps the last match, so a resent code wins over an
		// older one. It gives null when nothing was sent to that number.
		Matcher m = Pattern.compile("SMS to " + telephone + ": (\\d+)").matcher(serverOutput);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Logs in from the login screen as a user does; returns the screen the app goes on to. */
	public static Intent login(String username, String password) throws Exception {
		// Makes sure the server is up, since login may be a test's first call.
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(username);
		((EditText) login.findViewById(R.id.etUserPass)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return waitForNextActivity(login);
	}

	/** The message of the dialog shown last (the app's HUD messages and alerts). */
	public static String dialogText() {
		// The most recent dialog Robolectric saw shown; only its visible views count.
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		if (dialog != null && dialog.getWindow() != null) {
			collect(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock moving on, until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows 15 s of real time. Each round sleeps 20 ms so server threads can work, and
		// advances the looper clock 100 ms so timers such as countdowns move too.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Waits for the activity to start another one, and returns that intent. */
	public static Intent waitForNextActivity(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity takes the intent off the shadow's queue, so the intent
				// returned here is consumed.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		// Loads the class the component names and passes the intent, so the activity's getIntent
		// sees its extras.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** All the text a screen shows, one line per visible TextView. */
	public static String screenText(Activity activity) {
		// Walks the window's whole view tree through collect.
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins; an empty field shows its hint in brackets, as [hint].
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			} else if (hint != null && hint.length() > 0) {
				sb.append('[').append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
