/*
 * Robolectric tests of the launch screen. From a fresh install the launcher must start
 * LoginActivity after its welcome delay and finish itself. If it is destroyed during that delay it
 * must start nothing.
 */
package com.obvifen.paoxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.obvifen.paoxiang.ui.activitys.LauncherActivity;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void freshInstallLandsOnLogin() throws Exception {
		AppTestSupport.freshApp();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

		Intent next = AppTestSupport.waitForNextActivity(launcher);

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		// The started intent is launched as a real activity so that its screen text can be
		// checked, not only its class name.
		assertTrue(AppTestSupport.screenText(AppTestSupport.launch(next)).contains("登录"));
	}

	@Test
	public void leavingDuringTheWelcomeOpensNothing() throws Exception {
		AppTestSupport.freshApp();
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		launcher.pause().stop().destroy(); // back, before the welcome page is over
		// Two seconds of main-looper time pass after destroy, which the test takes as longer than
		// the welcome delay; a null next activity then shows that the pending start was dropped.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(Shadows.shadowOf(launcher.get()).getNextStartedActivity());
	}
}
