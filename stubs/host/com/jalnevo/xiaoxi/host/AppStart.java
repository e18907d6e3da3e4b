// What Android does when the user taps the app's icon, run under Robolectric: started by AppHost, not by the test suite.
package com.jalnevo.xiaoxi.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalnevo.xiaoxi.device.StandInMirror;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void tapIcon() throws Exception {
		Application app = Screens.install();
		// a mirror switched on beside the phone, for the scan to find
		StandInMirror.switchOn(app, "F0:13:C3:00:00:01", 1003);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Screens.open(intent);
			Screens.idle(500);
			Screens.show(activity);
			Screens.idle(3500);
			intent = Screens.nextStarted();
		}
	}
}
