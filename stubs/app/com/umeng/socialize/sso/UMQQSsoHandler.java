// Stand-in for Umeng social's UMQQSsoHandler: the QQ sign-in handler (request code 5658, as the app looks it up).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5658);
	}

	/** The stand-in keeps no QQ token, so there is nothing to clear. */
	public void cleanQQCache() {
	}
}
