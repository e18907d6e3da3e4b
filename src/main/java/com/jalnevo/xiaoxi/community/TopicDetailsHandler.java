/*
 * Routes TopicDetailsActivity messages by arg1: 10011 refreshes the praise item at arg2 + 1, 10013
 * finishes the activity, and any other code is only logged.
 */
package com.jalnevo.xiaoxi.community;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class TopicDetailsHandler extends Handler {
	final TopicDetailsActivity activity;

	TopicDetailsHandler(TopicDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d(TopicDetailsActivity.logTag, "msg.arg1=============" + msg.arg1);
		switch (msg.arg1) {
		case 10011:
			activity.refreshPraiseItem(msg.arg2 + 1);
			break;
		case 10013:
			activity.finish();
			break;
		default:
			break;

		}
	}
}
