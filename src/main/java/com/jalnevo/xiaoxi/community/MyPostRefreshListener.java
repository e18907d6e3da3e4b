/*
 * Handles pull-to-refresh on MyPostActivity's list: pulling up loads more posts through
 * loadPosts(false), and pulling down does nothing.
 */
package com.jalnevo.xiaoxi.community;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyPostRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final MyPostActivity activity;

	MyPostRefreshListener(MyPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		activity.loadPosts(false);
	}
}
