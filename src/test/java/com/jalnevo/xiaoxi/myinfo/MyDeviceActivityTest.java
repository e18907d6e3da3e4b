/*
 * Tests of the my-device screen against a StandInMirror at MAC and a firmware release 1.004 set up
 * on the test server. setUp starts a fresh process, switches the mirror on, stores its address as
 * the bound mirrorId and connects a VB10HealthManager to it. offerUpdate opens the screen and
 * waits for the upgrade dialog, and acceptUpdate confirms it and opens DownloadUpdateActivity. The
 * tests then check a full install (the bytes and the version the mirror reports), the mirror
 * leaving mid-update, unbinding, and a server that fails the download.
 */
package com.jalnevo.xiaoxi.myinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.TestQuanApplication;
import com.jalnevo.xiaoxi.community.DownloadUpdateActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.device.StandInMirror;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.skin.BLEScanActivityTest;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.syretix.mirror.health.VB10HealthManager;
import com.syretix.mirror.health.callback.VersionCallback;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** My device: the mirror's firmware over the air, and unbinding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDeviceActivityTest {

	/**
	 * One address serves as the mirror's identity, the stored mirrorId and the connection target.
	 */
	static final String MAC = "F0:13:C3:00:00:03";

	Application app;
	StandInMirror mirror;
	VB10HealthManager manager;
	ObjectStorage prefs;
	/**
	 * The firmware file the server offers; setUp fills it.
	 */
	byte[] image = new byte[400];

	/** A user whose bound mirror is connected, as the skin tab leaves it, and a firmware 1.004 on the server. */
	@Before
	public void setUp() throws Exception {
		BLEScanActivityTest.newProcess();
		// the update screen's spinner restarts itself for ever: draw frames only as the clock moves, or idle() never ends
		ShadowChoreographer.setPaused(true);
		app = Screens.install();
		// made at the app's start (AppManager.initImageLoader), but AppConfig keeps the first test's storage path
		new File(AppConfig.APP_DIR).mkdirs();
		mirror = StandInMirror.switchOn(app, MAC, 1003);
		prefs = new ObjectStorage(app, AppConfig.shareName);
		// A stored mirrorId marks the mirror as bound; unbinding empties it.
		prefs.putString("mirrorId", MAC);
		manager = new VB10HealthManager(app);
		// Connects with a 5000 ms limit; the 500 ms idle lets the connection finish before any
		// screen opens.
		manager.connectByAddress(MAC, 5000, null);
		Screens.idle(500);
		// Bytes from index 2 on follow i * 7, cut to a byte: i = 10 gives 70, and i = 40 gives
		// 280, stored as 24. The first two bytes are set apart just below.
		for (int i = 2; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		image[0] = 0x03;
		image[1] = (byte) 0xEC;
		TestQuanApplication.server.setFirmwareRelease("1.004", image);
	}

	/** My device offers the server's firmware; accepting it opens the update screen. */
	DownloadUpdateActivity acceptUpdate() throws Exception {
		offerUpdate().findViewById(R.id.btn_dialog_ok).performClick();
		return (DownloadUpdateActivity) Screens.open(Screens.nextStarted());
	}

	AlertDialog offerUpdate() throws Exception {
		MyDeviceActivity device = (MyDeviceActivity) Screens.open(new Intent(app, MyDeviceActivity.class));
		Screens.idle(100);
		Screens.show(device);
		device.findViewById(R.id.ll_hardware_upgrade).performClick();
		// Polls every 100 ms, up to 5 s, for the dialog, since the check goes over the network.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Screens.idle(100);
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog quotes the version the server offers.
		assertEquals("检查到新的固件版本（1.004），升级后带来更好的体验，确认升级吗？",
				((TextView) offer.findViewById(R.id.tv_dialog_changelog)).getText().toString());
		return offer;
	}

	@Test
	public void newerFirmwareIsDownloadedAndInstalledOnTheMirror() throws Exception {
		DownloadUpdateActivity update = acceptUpdate();
		// Waits up to 5 s for the mirror to start receiving before the transfer is timed.
		for (int i = 0; i < 50 && !mirror.updating(); i++) {
			Screens.idle(100);
		}
		Screens.show(update);
		Screens.idle(3000);
		assertEquals("固件升级成功", ShadowToast.getTextOfLatestToast());
		assertEquals("100%", ((TextView) update.findViewById(R.id.edt_progress_percent)).getText().toString());
		assertTrue(update.isFinishing());
		// The mirror holds the server's image byte for byte.
		assertArrayEquals(image, mirror.firmware());

		final List<String> versions = new ArrayList<String>();
		// Asks the mirror over the setUp connection; it must now report the new version.
		manager.requestVersion(new VersionCallback() {
			@Override
			public void onVersionReceived(String version) {
				versions.add(version);
			}
		});
		Screens.idle(200);
		assertEquals("[1.004]", versions.toString());
	}

	@Test
	public void mirrorGoneDuringTheUpdateShowsBluetoothDisconnected() throws Exception {
		DownloadUpdateActivity update = acceptUpdate();
		for (int i = 0; i < 50 && !mirror.updating(); i++) {
			Screens.idle(100);
		}
		// The mirror leaves once the transfer has begun.
		mirror.leave();
		Screens.idle(500);
		assertEquals("蓝牙异常断开，升级失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());
		// Nothing was installed on the mirror.
		assertEquals(0, mirror.firmware().length);
	}

	@Test
	public void unbindingClearsTheBoundMirror() throws Exception {
		MyDeviceActivity device = (MyDeviceActivity) Screens.open(new Intent(app, MyDeviceActivity.class));
		device.findViewById(R.id.ll_unbound).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
		Screens.idle(200);
		// Unbinding empties the stored address and drops the connection (state 0).
		assertEquals("", prefs.getString("mirrorId", ""));
		assertEquals(0, manager.getConnectionState());
		assertTrue(device.isFinishing());

		device = (MyDeviceActivity) Screens.open(new Intent(app, MyDeviceActivity.class));
		Screens.idle(100);
		Screens.show(device);
		// Reopened, the screen shows its empty state because no mirror is bound.
		assertEquals(View.VISIBLE, device.findViewById(R.id.lil_nonetdata).getVisibility());
		assertEquals("您还没有绑定18+灵镜", ((TextView) device.findViewById(R.id.tv_talk)).getText().toString());
	}

	@Test
	public void aDownloadTheServerFailsEndsTheUpdateWithANotice() throws Exception {
		AlertDialog offer = offerUpdate();
		// The server goes down only after the offer appeared, so the check works but the download
		// fails. The finally restores it because the server is shared by the other tests.
		TestQuanApplication.server.setDown(true);
		try {
			offer.findViewById(R.id.btn_dialog_ok).performClick();
			DownloadUpdateActivity update = (DownloadUpdateActivity) Screens.open(Screens.nextStarted());
			Screens.idle(1000);
			assertEquals("OTA失败，升级文件不存在!", ShadowToast.getTextOfLatestToast());
			assertTrue(update.isFinishing());
		} finally {
			TestQuanApplication.server.setDown(false);
		}
	}
}
