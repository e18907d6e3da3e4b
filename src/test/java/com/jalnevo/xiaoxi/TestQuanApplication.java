package com.jalnevo.xiaoxi;

import com.jalnevo.xiaoxi.server.XiaoxiServer;

/** The app as the tests run it: the backend replacement starts first, on this machine, unless a launcher already set it up. */
public class TestQuanApplication extends QuanApplication {

	public static XiaoxiServer server;

	@Override
	public void onCreate() {
		// Port 0 lets the system pick a free port. A base_url already set, or an already started
		// server, skips this.
		if (server == null && System.getProperty("xiaoxi.base_url") == null) {
			try {
				server = XiaoxiServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Set before super.onCreate runs, so the URL is in place during it.
			System.setProperty("xiaoxi.base_url", server.getBaseUrl());
		}
		super.onCreate();
	}
}
