package com.obvifen.paoxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvifen.paoxiang.ui.activitys.LauncherActivity;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void freshInstallLandsOnLogin() throws Exception {
		AppTestSupport.freshApp();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

		Intent next = AppTestSupport.waitForNextActivity(launcher);

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertTrue(AppTestSupport.screenText(AppTestSupport.launch(next)).contains("登录"));
	}
}
