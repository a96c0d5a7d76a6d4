/*
 * Robolectric tests of LoginActivity's outcomes, driven through AppTestSupport.login and through
 * direct clicks. A good login stores the account and goes to city choice when no city is stored,
 * or to MainActivity with the stored city's code when one is. A wrong password keeps the user
 * logged out and shows an error dialog. Empty fields are refused in order, the name before the
 * password. Each test starts from freshApp(), so no login or city carries over between tests.
 */
package com.obvifen.paoxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.io.db.AccountDb;
import com.obvifen.paoxiang.ui.activitys.LoginActivity;
import com.obvifen.paoxiang.ui.activitys.index.MainActivity;
import com.obvifen.paoxiang.ui.activitys.plan.CityListActivity;
import com.obvifen.paoxiang.utils.CommonTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
	}

	@Test
	public void loginStoresAccountAndAsksForCity() throws Exception {
		Intent next = AppTestSupport.login("demo", "123456");

		assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(CommonTool.isLogin(App.app));
		// The logged-in user's id, read back from the stored user info, must have a row in
		// AccountDb.
		assertNotNull(AccountDb.getInstance().queryByUserId(CommonTool.getCurUserInfo(App.app).id));
	}

	@Test
	public void loginWithCityChosenOpensMain() throws Exception {
		// A SELECTED_CITY JSON stored under USER is what sends login to MainActivity; its
		// district_id 110000 must come back as the city_code extra.
		CommonTool.setGlobal("USER", "SELECTED_CITY", "{\"district_id\":110000,\"district_name\":\"北京\"}", App.app);

		Intent next = AppTestSupport.login("13800000000", "123456");

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(110000L, next.getLongExtra("city_code", -1));
	}

	@Test
	public void wrongPasswordShowsServerError() throws Exception {
		// The login request goes to the server returned by AppTestSupport.server(), so it is up
		// before the click.
		AppTestSupport.server();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText("demo");
		((EditText) login.findViewById(R.id.etUserPass)).setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();

		AppTestSupport.waitFor(() -> AppTestSupport.dialogText().contains("登录出错"));
		// A failed login must leave no activity started and no login state stored.
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
		assertTrue(!CommonTool.isLogin(App.app));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnLogin).performClick();
		// There is no waitFor here, because the empty-field check is expected to show its dialog
		// without any request, so idling the main looper is enough.
		AppTestSupport.idle();
		assertTrue(AppTestSupport.dialogText().contains("用户名不能为空"));

		((EditText) login.findViewById(R.id.etUserName)).setText("demo");
		// With a name but still no password, the password check is the one that must fire.
		login.findViewById(R.id.btnLogin).performClick();
		AppTestSupport.idle();
		assertTrue(AppTestSupport.dialogText().contains("密码不能为空"));
	}
}
