package com.jalnevo.xiaoxi.skin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.community.CommunitySupport;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.device.StandInMirror;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.myinfo.SetActivity;
import com.jalnevo.xiaoxi.skin.AnalysisActivity;
import com.jalnevo.xiaoxi.skin.BLEScanActivityTest;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.skin.SkinAdviceActivity;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.umeng.socialize.controller.UMSocialService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinAnalysisFragmentTest {

	static final String MAC = "F0:13:C3:00:00:09";
	static final long DAY0 = 1714521600000L; // 2024-05-01 00:00 UTC
	/**
	 * Milliseconds in a day and in an hour, added to DAY0 to place each reading.
	 */
	static final long DAY = 86400000L;
	static final long HOUR = 3600000L;

	@Before
	public void setUp() throws Exception {
		BLEScanActivityTest.newProcess();
		AppConfig.sessionId = "";
		// Cleared so that the sharing test sees only its own share.
		UMSocialService.lastShareText = null;
		// Bluetooth is on, so the tab has no reason to ask to turn it on, which the check after
		// the tab opens confirms.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void readingsOfTwoRegionsGiveScoresAdviceChartAndAnalysis() throws Exception {
		Application app = Screens.install();
		StandInMirror mirror = StandInMirror.switchOn(app, MAC, 1003);
		// nanoTime gives a user name that no earlier test has used.
		CommunitySupport.login("skin" + System.nanoTime());
		ActivityController<HomeTabActivity> tab = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)).setup();
		Activity home = tab.get();
		Screens.idle(1500);
		assertNull("Bluetooth is on: nothing asks to turn it on", Screens.nextStarted());
		assertTrue(Screens.texts(home).containsAll(Arrays.asList("今日未检测", "脸颊：未测试", "T区：未测试")));

		// the user binds the mirror from the tab; it syncs its history: the T-zone twice a day for eleven days
		for (int d = 0; d < 10; d++) {
			// Days 0 to 9 each get water 40+d and 42+d, oil 25+d and 27+d, at nine and ten hours
			// into the day; day 10 breaks the pattern with water 30 and 34 and oil 40 and 44,
			// which average 32 and 42.
			mirror.record(StandInMirror.T_ZONE, DAY0 + d * DAY + 9 * HOUR, 40 + d, 25 + d, 25, 55, 2);
			mirror.record(StandInMirror.T_ZONE, DAY0 + d * DAY + 10 * HOUR, 42 + d, 27 + d, 25, 55, 2);
		}
		mirror.record(StandInMirror.T_ZONE, DAY0 + 10 * DAY + 9 * HOUR, 30, 40, 25, 55, 2);
		mirror.record(StandInMirror.T_ZONE, DAY0 + 10 * DAY + 10 * HOUR, 34, 44, 25, 55, 2);
		bindMirror(home);
		// then a live reading of the cheek
		mirror.measure(StandInMirror.CHEEK, DAY0 + 10 * DAY + 12 * HOUR, 38, 20, 25, 55, 2);
		Screens.idle(1500);
		Screens.show(home);

		// cheek: water 38 (2 below 40), oil 20 -> 9.3; T-zone that day: water 32, oil 42 (7 above 35) -> 5
		assertTrue(Screens.texts(home).containsAll(Arrays.asList("混合性肌肤", "脸颊：缺水", "水份今日均值:38%",
				"油份今日均值:20%", "T区：缺水，油脂偏多", "水份今日均值:32%", "油份今日均值:42%")));
		ListView list = (ListView) home.findViewById(R.id.lv_skin_analysis);
		int normal = app.getResources().getColor(R.color.color_skinanalysis_score_normal);
		int red = app.getResources().getColor(R.color.color_skinanalysis_score_red);
		int empty = app.getResources().getColor(R.color.color_skinanalysis_score_nodata);
		// Children 1 to 4 of the list are the cheek, T-zone, eye and environment rows.
		View cheek = list.getChildAt(1).findViewById(R.id.tv_test_score);
		// The ring fills in proportion to the score out of 10: the cheek's 9.3 colours up to 93%
		// of the circle, so 92% is filled and 94% is not.
		assertEquals(normal, ringColour(cheek, 0.92));
		assertEquals(empty, ringColour(cheek, 0.94));
		View tZone = list.getChildAt(2).findViewById(R.id.tv_test_score);
		// The T-zone's 5 fills half the circle in red, so 48% is red and 52% is empty.
		assertEquals(red, ringColour(tZone, 0.48));
		assertEquals(empty, ringColour(tZone, 0.52));

		// the T-zone's advice: the newest 20 readings, the oldest at the left
		list.performItemClick(list.getChildAt(2), 2, 0);
		Screens.idle(1500);
		Intent toAdvice = Screens.nextStarted();
		assertEquals(SkinAdviceActivity.class.getName(), toAdvice.getComponent().getClassName());
		ActivityController<SkinAdviceActivity> adviceScreen = Robolectric.buildActivity(SkinAdviceActivity.class, toAdvice).setup();
		Activity advice = adviceScreen.get();
		Screens.idle(1500);
		Screens.show(advice);
		assertTrue(Screens.texts(advice).containsAll(Arrays.asList("T区：缺水，油脂偏多", "水份今日均值:32%")));
		assertTrue(((TextView) advice.findViewById(R.id.tv_skin_adv)).getText().toString().contains("油脂分泌偏多"));
		View chart = advice.findViewById(R.id.cv_skin_adv);
		// The newest 20 readings are days 1 to 10 at two a day; day 0's 40 and 42 fall outside
		// this window until the drag below.
		String days = "41,43,42,44,43,45,44,46,45,47,46,48,47,49,48,50,49,51,30,34";
		assertEquals(days, kept(chart, "waterData"));
		assertEquals("26,28,27,29,28,30,29,31,30,32,31,33,32,34,33,35,34,36,40,44", kept(chart, "oilData"));
		// dragged to its left edge, the chart loads the older readings
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 100, 0));
		Screens.idle(1500);
		assertEquals("40,42," + days, kept(chart, "waterData"));
		// by month: one average a day
		advice.findViewById(R.id.tv_mouth).performClick();
		Screens.idle(1500);
		// By month each day is averaged: (40+d + 42+d) / 2 = 41+d for days 0 to 9, then 32 for day
		// 10.
		assertEquals("41,42,43,44,45,46,47,48,49,50,32", kept(chart, "waterData"));
		// back on the screen after leaving it: the same days, once
		adviceScreen.pause().resume();
		Screens.idle(1500);
		assertEquals("41,42,43,44,45,46,47,48,49,50,32", kept(chart, "waterData"));
		Screens.show(advice);

		// the eye area has no readings
		list.performItemClick(list.getChildAt(3), 3, 0);
		Screens.idle(1500);
		Activity eyes = Screens.open(Screens.nextStarted());
		assertTrue(eyes.findViewById(R.id.lil_nonetdata).isShown());
		assertFalse(eyes.findViewById(R.id.ll_advise_page).isShown());

		// the environment row: the latest reading's conditions instead of a chart
		list.performItemClick(null, 4, 0);
		Activity environment = Screens.open(Screens.nextStarted());
		Screens.idle(1000);
		Screens.show(environment);
		assertFalse(environment.findViewById(R.id.cv_skin_adv).isShown());
		assertTrue(Screens.texts(environment).containsAll(Arrays.asList("环境：环境适宜", "55%\n湿度", "25℃\n温度", "弱\n紫外线")));

		// the analysis screen, started by its Intent: the latest values
		Activity analysis = Screens.open(new Intent(app, AnalysisActivity.class));
		Screens.idle(1000);
		Screens.show(analysis);
		assertEquals("混合性肌肤", text(analysis, R.id.tv_analysis_name));
		assertEquals("25°C", text(analysis, R.id.tv_temperature_value));
		assertEquals("55%", text(analysis, R.id.tv_humidity_value));
		assertEquals("弱", text(analysis, R.id.tv_uv_value));
		assertEquals("38%", text(analysis, R.id.tv_water_value));
		assertEquals("20%", text(analysis, R.id.tv_oil_value));

		// the next day the cheek scores 5.7: the same ring turns red
		mirror.measure(StandInMirror.CHEEK, DAY0 + 11 * DAY + 12 * HOUR, 30, 12, 25, 55, 2);
		Screens.idle(1500);
		assertTrue(Screens.texts(home).contains("水份今日均值:30%"));
		// It is the same view object, so the row was updated in place rather than rebuilt.
		assertTrue(cheek == list.getChildAt(1).findViewById(R.id.tv_test_score));
		assertEquals(red, ringColour(cheek, 0.5));

		// logged out in the settings, back on the tab: no region has a score
		tab.pause().stop();
		Screens.open(new Intent(app, SetActivity.class)).findViewById(R.id.ll_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
		tab.restart().resume();
		Screens.idle(500);
		assertTrue(Screens.texts(home).contains("脸颊：未测试"));
		// At 10% the ring shows the empty colour, so no score is drawn at all.
		assertEquals(empty, ringColour(list.getChildAt(1).findViewById(R.id.tv_test_score), 0.1));
	}

	@Test
	public void onTheNextStartTheTabReconnectsToTheBoundMirrorAndSyncsIt() throws Exception {
		Application app = Screens.install();
		StandInMirror mirror = StandInMirror.switchOn(app, MAC, 1003);
		CommunitySupport.login("skin" + System.nanoTime());
		ActivityController<HomeTabActivity> first = Robolectric.buildActivity(HomeTabActivity.class).setup();
		Screens.idle(1500);
		bindMirror(first.get());
		// The first activity is destroyed, so the next start begins with no screen left from the
		// first run.
		first.pause().stop().destroy();

		// measured while the app was closed; the app starts again
		mirror.record(StandInMirror.T_ZONE, DAY0 + 9 * HOUR, 47, 28, 25, 55, 2);
		// Clears the SDK's statics as a new app process would.
		BLEScanActivityTest.newProcess();
		Activity home = Screens.open(new Intent(app, HomeTabActivity.class));
		// Twelve seconds give the tab time to reconnect and sync before the checks.
		Screens.idle(12000);
		assertTrue(home.findViewById(R.id.tv_connect_tag).isShown());
		// The single synced reading gives these averages directly.
		assertTrue(Screens.texts(home).containsAll(Arrays.asList("水份今日均值:47%", "油份今日均值:28%")));
	}

	@Test
	public void sharingSendsTheResultLink() throws Exception {
		Application app = Screens.install();
		StandInMirror mirror = StandInMirror.switchOn(app, MAC, 1003);
		CommunitySupport.login("skin" + System.nanoTime());
		Activity home = Screens.open(new Intent(app, HomeTabActivity.class));
		Screens.idle(1500);
		bindMirror(home);
		// Water 50 and oil 20 on the cheek; the shared page is expected to name the skin type from
		// this reading.
		mirror.measure(StandInMirror.CHEEK, DAY0, 50, 20, 25, 55, 2);
		Screens.idle(1500);

		home.findViewById(R.id.btn_share).performClick();
		Screens.idle(1500);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_weibo).performClick();
		Screens.idle(500);
		String intro = app.getString(R.string.share_weibo_skin);
		String shared = UMSocialService.lastShareText;
		// The text must be the intro followed directly by the analysis link; the shared text is
		// the assert message, shown if the check fails.
		assertTrue(shared, shared.startsWith(intro + AppConfig.PAGE_SHARE_ANALYSIS_URL));
		// the link opens the shared result
		InputStream page = new URL(shared.substring(intro.length())).openStream();
		// The \A delimiter makes next() return the whole page at once.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("中性肌肤"));
		page.close();
	}

	@Test
	public void loggedOutTheSkinTabAsksToLogIn() throws Exception {
		Application app = Screens.install();
		// No user is logged in here, so the tab must ask the user to log in.
		Activity home = Screens.open(new Intent(app, HomeTabActivity.class));
		Screens.idle(500);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(app.getString(R.string.dialog_sure_advise), ((TextView) prompt.findViewById(R.id.tv_dialog_changelog)).getText().toString());
		assertTrue(Screens.texts(home).containsAll(Arrays.asList("脸颊：未测试", "T区：未测试")));

		prompt.findViewById(R.id.btn_dialog_ok).performClick();
		Intent login = Screens.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent must carry this extra set to true; false is the default when it is
		// missing.
		assertTrue(login.getBooleanExtra("from_request_login_base", false));
		assertFalse(prompt.isShowing());
	}

	/** Binds the stand-in mirror from the tab's "add mirror", as the user does: scan, tap it, back to the tab. */
	static void bindMirror(Activity home) throws Exception {
		home.findViewById(R.id.add_mirror_device).performClick();
		// Screens.nextStarted gives the intent the tab tried to start, which is then opened by
		// hand.
		Intent toScan = Screens.nextStarted();
		Activity scan = Screens.open(toScan);
		scan.findViewById(R.id.btn_title_right).performClick();
		Screens.idle(6000);
		ListView devices = (ListView) scan.findViewById(R.id.deviceList);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		Screens.idle(1000);
		// Results are not passed back between separately opened activities here, so the scan's
		// result intent is handed to the tab together with the intent that started the scan.
		shadowOf(home).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		// Nine seconds let the tab connect and sync the mirror's history.
		Screens.idle(9000);
	}

	/** The series a chart was given to draw. */
	static Object kept(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones, and throws NoSuchFieldException otherwise; the tests compare the value with
		// comma-joined strings.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The colour a score ring shows at a share (0..1) of its circle, clockwise from the top. */
	static int ringColour(View ring, double share) {
		// Drawing the view into its own bitmap under native graphics gives real pixel colours to
		// sample.
		Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(bitmap));
		// Subtracting 90° starts at the top, and since screen y grows downward, growing angles run
		// clockwise; for share 0.5 the angle is 90°, with cos 0 and sin 1, so the point lies
		// straight below the centre.
		double angle = Math.toRadians(share * 360 - 90);
		float centre = ring.getWidth() / 2f;
		// Two density-independent pixels inside the edge, so the sample lands on the ring's
		// stroke.
		float radius = centre - ring.getResources().getDisplayMetrics().density * 2;
		// The width's centre is used for both axes, so the view must be square.
		return bitmap.getPixel((int) (centre + radius * Math.cos(angle)), (int) (centre + radius * Math.sin(angle)));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
