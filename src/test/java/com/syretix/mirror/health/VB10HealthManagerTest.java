package com.syretix.mirror.health;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalnevo.xiaoxi.device.StandInMirror;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.skin.BLEScanActivityTest;
import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.health.callback.ConnectionStateListener;
import com.syretix.mirror.health.callback.OilInfoCallback;
import com.syretix.mirror.health.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mirror's side of measuring, through the listeners SkinAnalysisFragment registers. */
@RunWith(RobolectricTestRunner.class)
public class VB10HealthManagerTest {

	static final String MAC = "F0:13:C3:00:00:02";

	@Test
	public void boundMirrorReconnectsAndItsLiveReadingAndHistoryArrive() throws Exception {
		BLEScanActivityTest.newProcess();
		Application app = Screens.install();
		StandInMirror mirror = StandInMirror.switchOn(app, MAC, 1003);
		VB10HealthManager manager = new VB10HealthManager(app);
		final List<Integer> states = new ArrayList<Integer>();
		manager.connectByAddress(MAC, 5000, new ConnectionStateListener() {
			@Override
			public void onConnectionStateChanged(int state) {
				states.add(state);
			}
		});
		Screens.idle(500);
		assertEquals(Arrays.asList(2, 1), states);
		assertEquals(3, manager.getConnectionState());

		final List<YNFOilInfo> live = new ArrayList<YNFOilInfo>();
		manager.setOilInfoListener(new OilInfoCallback() {
			@Override
			public void onOilInfo(YNFOilInfo info) {
				live.add(info);
			}
		});
		mirror.measure(StandInMirror.T_ZONE, 1714558830000L, 45, 30, 25, 55, 3);
		Screens.idle(200);
		assertEquals("[T_POSITION 1714558830000 45 30 25 55 3]", describe(live));

		mirror.record(StandInMirror.CHEEK, 1714600000000L, 40, 20, 24, 50, 2);
		mirror.record(StandInMirror.PERIOCULAR, 1714650000000L, 50, 35, 26, 60, 4);
		mirror.record(StandInMirror.T_ZONE, 42, 28, 1714700000000L, 1714700060000L);
		final List<String> synced = new ArrayList<String>();
		manager.setSyncDataListener(new ResponseCallback() {
			@Override
			public void onHistoryLoaded(int code, List<YNFOilInfo> rows) {
				synced.add(code + " " + describe(rows));
			}
		});
		Screens.idle(9000);
		assertEquals(Arrays.asList("1 [CHEEK_POSITION 1714600000000 40 20 24 50 2, PERIOCULAR_POSITION 1714650000000 50 35 26 60 4, "
				+ "T_POSITION 1714700000000 42 28 0 0 0, T_POSITION 1714700060000 42 28 0 0 0]"), synced);
	}

	static String describe(List<YNFOilInfo> rows) {
		List<String> out = new ArrayList<String>();
		for (YNFOilInfo r : rows) {
			out.add(r.getPosition() + " " + r.getTime() + " " + r.getWaterValue() + " " + r.getOilValue() + " " + r.getCurrentTemp() + " "
					+ r.getCurrentHumiture() + " " + r.getCurrentUv());
		}
		return out.toString();
	}
}
