/*
 * Handler that finishes a favorites refresh: message 0, posted by MyFavoriteActivity after a
 * response, redraws the adapter and stops the spinner, while message 1, posted after a failure,
 * only stops it.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Handler;
import android.os.Message;

/**
 * @description 收藏列表刷新
 * 
 */
class FavoriteHandler extends Handler {

	final MyFavoriteActivity activity;

	FavoriteHandler(MyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.adapter.notifyDataSetChanged();
			activity.listView.onRefreshComplete();
			break;
		case 1:
			activity.listView.onRefreshComplete();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
