/*
 * Robolectric tests of what BaseActivity does when a request marked as needing login is answered
 * 401. The toast is shown, LoginActivity opens for a result, an OK result resends the request with
 * the new session, and a cancelled login finishes the caller. Caller records what its requests
 * return. setUp clears the session, so every test starts logged out. The login and profile steps
 * reuse LoginTest helpers against the test server.
 */
package com.jalnevo.xiaoxi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.bean.Session;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.user.LoginTest;
import com.jalnevo.xiaoxi.util.ObjectStorage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NeedLoginTest {

	/** A screen on BaseActivity that keeps what its requests answered. */
	public static class Caller extends BaseActivity {
		/**
		 * These stay null until an answer arrives, which is what the until polls wait for.
		 */
		Object data;
		Object failure;

		@Override
		public void onSuccess(Object data, String url, Map<String, Object> extras) {
			this.data = data;
		}

		@Override
		public void onFailure(Object msg, String url, Map<String, Object> extras) {
			failure = msg;
		}
	}

	private Caller caller;

	@Before
	public void setUp() throws Exception {
		Screens.install();
		// An empty session id makes the profile request below look logged out to the server.
		AppConfig.sessionId = "";
		caller = Robolectric.buildActivity(Caller.class).setup().get();
	}

	/** The caller asks for the profile while logged out: 401, login opens for result. */
	private IntentForResult viewProfileLoggedOut() throws Exception {
		// The flag set to true marks this request as needing login, so its 401 answer goes through
		// BaseActivity's login handling instead of plain failure.
		caller.requestManager.sendRequest(0, AppConfig.USER_VIEW_URL + "?sessionId=" + AppConfig.sessionId, true, null, null);
		// Polls until the login screen has been started for a result, since the answer arrives
		// asynchronously.
		LoginTest.until(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		IntentForResult toLogin = shadowOf(caller).getNextStartedActivityForResult();
		// The same intent must also be queued as the next plain start, which is how Screens.open
		// finds it.
		assertEquals(toLogin.intent, Screens.nextStarted());
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		// This extra is how LoginActivity can tell it was opened by a request that needs login.
		assertTrue(toLogin.intent.getBooleanExtra("from_request_login_base", false));
		return toLogin;
	}

	@Test
	public void requestAnswered401IsSentAgainAfterLoginWithTheNewSession() throws Exception {
		IntentForResult toLogin = viewProfileLoggedOut();
		// The request that got 401 has not reached onSuccess.
		assertNull(caller.data);

		Activity login = Screens.open(toLogin.intent);
		Intent sexIntent = LoginTest.thirdpartyLogin(login, R.id.btn_login_qq);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login result carries the new session and user, so the test can compare against what
		// the resent request returns.
		LoginModel model = (LoginModel) sexIntent.getSerializableExtra("session_userinfo");
		// Delivering RESULT_OK to the caller should trigger the resend. The answer then arrives in
		// onSuccess with the logged-in user's profile.
		shadowOf(caller).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		LoginTest.until(() -> caller.data != null);
		assertEquals(model.getUser().getUser_id(), JSON.parseObject(caller.data.toString(), User.class).getUser_id());

		// a first login still collects the profile, then leaves the user on the caller, not home
		LoginTest.collectProfile(sexIntent, R.id.btn_select_man, 1995, 6, 1);
		// No further screen is started after the profile step, so the user stays on the caller
		// instead of going home.
		assertNull(LoginTest.started());
		// The session from login is the one now stored.
		assertEquals(model.getSession().getSession_id(),
				ObjectStorage.readObject(caller, "com.jalnevo.xiaoxi.session", Session.class).getSession_id());

		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionId", AppConfig.sessionId);
		// A blank nickname is rejected by the server, which exercises the failure path while
		// logged in.
		form.put("nickname", " ");
		caller.requestManager.sendRequest(1, AppConfig.BASE_URL + "user/updateUser", true, form, null);
		LoginTest.until(() -> caller.failure != null);
		assertEquals("昵称不能为空", caller.failure);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// A plain failure only shows its message; it does not close the caller the way a cancelled
		// login does.
		assertFalse(caller.isFinishing());
	}

	@Test
	public void cancelledLoginClosesTheCaller() throws Exception {
		IntentForResult toLogin = viewProfileLoggedOut();
		Activity login = Screens.open(toLogin.intent);
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// The login's own result code, not RESULT_OK, is handed back, and that result alone must
		// finish the caller.
		shadowOf(caller).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertTrue(caller.isFinishing());
	}

	@Test
	public void aTabRecreatedWhileLoginIsOpenTakesTheLogin() throws Exception {
		ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class,
				new Intent().putExtra("home_tab_index", 1)).setup();
		Screens.idle(1000);
		home.get().findViewById(R.id.tv_loop_title).performClick();
		LoginTest.until(() -> shadowOf(home.get()).peekNextStartedActivityForResult() != null);
		IntentForResult toLogin = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		// the screen turns while login is open, then login answers OK
		home.recreate();
		// The request code saved from the old instance is delivered straight to the new one. It
		// must accept the result without finishing.
		shadowOf(home.get()).callOnActivityResult(toLogin.requestCode, Activity.RESULT_OK, null);
		assertFalse(home.get().isFinishing());
	}
}
