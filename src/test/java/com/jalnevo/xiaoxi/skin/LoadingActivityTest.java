/*
 * Launches the app through its launcher intent and checks that the splash is LoadingActivity and
 * shows the version text. It starts nothing at first, then after three seconds of idle starts
 * LoginActivity and finishes itself; the started intent is then opened to check that the login
 * screen shows its QQ button.
 */
package com.jalnevo.xiaoxi.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void splashShowsVersionThenOpensLogin() throws Exception {
		Application app = Screens.install();
		Activity splash = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(splash instanceof LoadingActivity);
		assertEquals("18+  V1.0", ((TextView) splash.findViewById(R.id.tv_loading_company_name)).getText().toString());

		// Nothing may start before the delay runs out.
		assertNull(Screens.nextStarted());
		Screens.idle(3000);
		Intent next = Screens.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(Screens.open(next).findViewById(R.id.btn_login_qq).isShown());
	}
}
