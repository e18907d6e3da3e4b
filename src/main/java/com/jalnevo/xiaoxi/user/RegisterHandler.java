/*
 * Handler tied to a RegisterActivity instance; it keeps the activity reference alongside its
 * message entry point.
 */
package com.jalnevo.xiaoxi.user;

import android.os.Handler;
import android.os.Message;

class RegisterHandler extends Handler {
	final RegisterActivity activity;

	RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	// Every message is dropped here.
	@Override
	public void dispatchMessage(Message msg) {
	}
}
