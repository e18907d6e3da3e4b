// The launcher: starts the backend replacement on this machine and the app under Robolectric, as `mvn -q test-compile exec:java` does.
package com.jalnevo.xiaoxi.host;

import com.jalnevo.xiaoxi.server.XiaoxiServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppHost {

	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		XiaoxiServer server = XiaoxiServer.start(0);
		System.setProperty("xiaoxi.base_url", server.getBaseUrl());
		Result result = JUnitCore.runClasses(AppStart.class);
		server.stop();
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
