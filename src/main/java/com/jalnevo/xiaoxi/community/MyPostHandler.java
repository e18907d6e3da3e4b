/*
 * Removes the post at the list position carried in msg.what, then updates the empty view and the
 * adapter so the list shows the removal.
 */
package com.jalnevo.xiaoxi.community;

import android.os.Handler;
import android.os.Message;

class MyPostHandler extends Handler {
	final MyPostActivity activity;

	MyPostHandler(MyPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int position = msg.what;
		activity.postList.remove(position);
		activity.updateEmptyView();
		activity.adapter.notifyDataSetChanged();
	}
}
