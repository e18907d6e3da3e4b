/*
 * Robolectric test of the app's network-change notices. The helper sets the shadow
 * ConnectivityManager's active network, sends the connectivity broadcast the app listens for, and
 * idles so the receiver runs. The test then checks that a toast appears only when the state
 * actually changes.
 */
package com.jalnevo.xiaoxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnevo.xiaoxi.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

	private void network(Application app, boolean connected) throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network whose detailed state and state are both CONNECTED or both DISCONNECTED,
		// so isConnected follows the flag.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Lets the main looper run, so the broadcast reaches the receiver before the caller checks
		// the toast.
		Screens.idle(100);
	}

	@Test
	public void losingAndRegainingTheNetworkShowsNotices() throws Exception {
		Application app = Screens.install();
		network(app, true);
		// The first report is connected, so no notice is shown.
		assertNull(ShadowToast.getTextOfLatestToast());
		network(app, false);
		assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
		// The toast history is cleared, so the next null check shows that no new toast appeared.
		ShadowToast.reset();
		// A second disconnected report with no change in between must not repeat the notice.
		network(app, false);
		assertNull(ShadowToast.getTextOfLatestToast());
		network(app, true);
		assertEquals("网络已经恢复！", ShadowToast.getTextOfLatestToast());
	}
}
