/*
 * Finishes PhoneLoginActivity when a message with what 0 arrives. The activity's loginModel is put
 * into a new Intent under the key "login" and set as the activity's result with code 2222 before
 * the screen closes.
 */
package com.jalnevo.xiaoxi.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class PhoneLoginHandler extends Handler {
	final PhoneLoginActivity activity;

	PhoneLoginHandler(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
			case 0:
				activity.pendingIntent = new Intent();
				activity.pendingIntent.putExtra("login", activity.loginModel);
				activity.setResult(2222, activity.pendingIntent);
				activity.finish();
				break;
		}

		super.handleMessage(msg);
	}
}
