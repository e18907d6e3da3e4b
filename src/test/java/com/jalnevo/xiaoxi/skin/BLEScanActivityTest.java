package com.jalnevo.xiaoxi.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.device.StandInMirror;
import com.jalnevo.xiaoxi.host.Screens;
import com.syretix.mirror.ble.communication.ConnectionState;
import com.syretix.mirror.database.DatabaseHelper;
import com.syretix.mirror.util.SyncSwitch;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BLEScanActivityTest {

	static final String MAC = "F0:13:C3:00:00:01";

	/** The SDK keeps its state in statics, which outlive a test in Robolectric: start each test as a new app process would. */
	public static void newProcess() throws Exception {
		// Each pair is a class name and one of its static fields, which is cleared by reflection;
		// Class.forName or getDeclaredField throws, failing setup, if either name no longer
		// exists.
		String[][] singletons = { { "com.syretix.mirror.health.VB10Service", "mInstance" },
				{ "com.syretix.mirror.util.MessageHandler", "instance" }, { "com.syretix.mirror.util.SyncDataParser", "instance" } };
		for (String[] singleton : singletons) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			// Needed when the field is not public; without it, set throws IllegalAccessException.
			field.setAccessible(true);
			// The receiver is null because the field is static.
			field.set(null, null);
		}
		// 0 is also the state the failed-bind test expects at its end, while a good bind leaves 3.
		ConnectionState.setState(0);
		SyncSwitch.setEnabled(true);
		DatabaseHelper.resetInstances();
	}

	StandInMirror mirror;
	BLEScanActivity scan;

	@Before
	public void setUp() throws Exception {
		newProcess();
		Application app = Screens.install();
		// The mirror is switched on before the screen opens, so it is already in range when the
		// scan starts.
		mirror = StandInMirror.switchOn(app, MAC, 1003);
		scan = (BLEScanActivity) Screens.open(new Intent(app, BLEScanActivity.class));
	}

	@Test
	public void scanListsTheMirrorAndTappingItBindsIt() throws Exception {
		scan.findViewById(R.id.btn_title_right).performClick();
		Screens.idle(6000);
		ListView list = (ListView) scan.findViewById(R.id.deviceList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getCount());
		Screens.show(scan);
		assertTrue(Screens.texts(scan).containsAll(Arrays.asList("YNF", MAC)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.idle(1000);
		AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
		// After one second of idle the countdown reads 15S or 14S, depending on whether its first
		// tick has landed.
		assertTrue(((TextView) countdown.findViewById(R.id.tv_bind_time)).getText().toString().matches("1[45]S"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		ShadowActivity shadow = shadowOf(scan);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(MAC, shadow.getResultIntent().getStringExtra("MIRROR_ID"));
		assertTrue(scan.isFinishing());
		assertEquals(3, ConnectionState.getState());
	}

	@Test
	public void mirrorGoneBeforeTheTapFailsTheBindWhenTheCountdownRunsOut() throws Exception {
		scan.findViewById(R.id.btn_title_right).performClick();
		Screens.idle(6000);
		// The mirror leaves after it has been listed, so its row stays tappable but the connect
		// cannot succeed.
		mirror.leave();
		ListView list = (ListView) scan.findViewById(R.id.deviceList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// the SDK's 8 s connect alarm goes off: the link is given up and the progress stops
		Screens.idle(8000);
		AlarmManager alarms = (AlarmManager) scan.getSystemService(Context.ALARM_SERVICE);
		// Idling does not fire AlarmManager alarms in Robolectric, so the next scheduled alarm is
		// fired by hand.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		Screens.idle(500);
		assertTrue(ShadowToast.showedToast("断开链接"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Counted from the tap, 8000 + 500 + 5500 = 14000 ms have passed with no failure toast;
		// after 1500 ms more (15.5 s) it is shown, bracketing the 15 s countdown.
		Screens.idle(5500);
		assertFalse(ShadowToast.showedToast("绑定失败"));
		Screens.idle(1500);
		assertTrue(ShadowToast.showedToast("绑定失败"));
		assertFalse(scan.isFinishing());
		// The scan button works again, so the user can retry.
		assertTrue(scan.findViewById(R.id.btn_title_right).isClickable());
		assertEquals(0, ConnectionState.getState());
	}

	@Test
	public void withBluetoothOffTheScanAsksToTurnItOn() throws Exception {
		Screens.show(scan);
		// Bluetooth is turned off after the screen is shown, so only the click sees it off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		scan.findViewById(R.id.btn_title_right).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());

		// Refusing the request leaves the scan unstarted and shows the hint toast.
		shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals("请打开蓝牙以连接灵镜", ShadowToast.getTextOfLatestToast());

		// Bluetooth must be on before the OK result arrives, because the screen starts the scan on
		// that result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, null);
		Screens.idle(6000);
		assertEquals(1, ((ListView) scan.findViewById(R.id.deviceList)).getCount());
		Screens.show(scan);
	}
}
