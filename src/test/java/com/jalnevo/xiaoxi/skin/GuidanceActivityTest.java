/*
 * Robolectric tests of the three-page guide, whose pages are reached by synthetic left swipes or
 * by setCurrentItem. Leaving the last page, by a further swipe or by its button, must start
 * LoginActivity, while the earlier pages start nothing.
 */
package com.jalnevo.xiaoxi.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.ui.view.YViewPager;
import com.jalnevo.xiaoxi.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidanceActivityTest {

	/**
	 * The short idle lets layout run, so the pager has the width that swipeLeft needs.
	 */
	private Activity openGuide() throws Exception {
		Screens.install();
		Activity guide = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GuidanceActivity.class));
		Screens.idle(200);
		return guide;
	}

	/**
	 * Drags from 10 px inside the right edge to 10 px from the left within 100 ms, a long, fast
	 * fling that moves the pager one page on.
	 */
	private void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		int w = view.getWidth(), y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void swipingPastTheLastPageOpensLogin() throws Exception {
		Activity guide = openGuide();
		YViewPager pager = (YViewPager) guide.findViewById(R.id.viewpager_guidance);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 1; page < 3; page++) {
			swipeLeft(pager);
			Screens.idle(1000);
			assertEquals(page, pager.getCurrentItem());
			// Moving between guide pages must not start any screen.
			assertNull(Screens.nextStarted());
		}
		Screens.show(guide);
		swipeLeft(pager);
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void lastPageButtonOpensLogin() throws Exception {
		Activity guide = openGuide();
		YViewPager pager = (YViewPager) guide.findViewById(R.id.viewpager_guidance);
		// Jumps straight to the last page without animation; the idle then lets its view lay out.
		pager.setCurrentItem(2, false);
		Screens.idle(200);
		View button = null;
		// The pager keeps several page views as children, each holding this button, and only the
		// last page shows it, so the visible one is picked. If none is visible, button stays null
		// and performClick fails the test with a NullPointerException.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View candidate = pager.getChildAt(i).findViewById(R.id.tv_guidance_experience_immediately);
			if (candidate.getVisibility() == View.VISIBLE) {
				button = candidate;
			}
		}
		button.performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
