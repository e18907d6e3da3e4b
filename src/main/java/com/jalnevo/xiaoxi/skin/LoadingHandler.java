/*
 * Handler that calls LoadingActivity.navigateNext on a message whose what is 1 and ignores every
 * other message.
 */
package com.jalnevo.xiaoxi.skin;

import android.os.Handler;
import android.os.Message;

class LoadingHandler extends Handler {

	final LoadingActivity activity;

	LoadingHandler(LoadingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1) {
			activity.navigateNext();
		}
	}
}
