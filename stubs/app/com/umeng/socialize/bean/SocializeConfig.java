// Stand-in for Umeng social's SocializeConfig: the SSO handlers set up by the app, one per request code, shared by all services.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private static final SocializeConfig SHARED = new SocializeConfig();

	private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

	/** The configuration that every service and UMSsoHandler.addToSocialSDK() use. */
	public static SocializeConfig getSocializeConfig() {
		return SHARED;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
