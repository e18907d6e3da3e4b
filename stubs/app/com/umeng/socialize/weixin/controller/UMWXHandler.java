// Stand-in for Umeng social's UMWXHandler: the WeChat handler (request code 10086, as the app looks it up).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	boolean refreshTokenAvailable = true;
	boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(10086);
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
