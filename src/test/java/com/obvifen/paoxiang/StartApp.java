/*
 * Prints what the launcher screen shows, then follows the intent the launcher fires and prints
 * what the next screen shows.
 */
package com.obvifen.paoxiang;

import android.app.Activity;
import android.content.Intent;

import com.obvifen.paoxiang.ui.activitys.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine: Robolectric hosts the launcher activity, which shows the welcome
 * page and then opens the landing screen; what that screen shows is printed. The server setting
 * (-Dpaoxiang.server=...) is used when given, else the server stand-in runs in this process.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.freshApp();
		// setup() takes the activity through create, start, resume and visible, so the welcome
		// page is laid out before its text is read.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		System.out.println("== " + launcher.getClass().getSimpleName() + " ==\n" + AppTestSupport.screenText(launcher));
		// Robolectric never starts an activity by itself, so the intent the launcher fires is
		// taken here and started by hand on the next line.
		Intent next = AppTestSupport.waitForNextActivity(launcher);
		Activity landing = AppTestSupport.launch(next);
		System.out.println("== " + landing.getClass().getSimpleName() + " ==\n" + AppTestSupport.screenText(landing));
	}
}
