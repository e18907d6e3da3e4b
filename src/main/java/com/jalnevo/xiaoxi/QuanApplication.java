/*
 * Application entry point that keeps itself in a static field and then hands the application
 * context to AppManager for one-time setup.
 */
package com.jalnevo.xiaoxi;

import android.app.Application;

public class QuanApplication extends Application {

	public static QuanApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();

		 instance = this;
		AppManager.getInstance().init(getApplicationContext());
	}
}
