/*
 * Connects pull-to-refresh gestures to MyFavoriteActivity: pulling down reloads from the first
 * page, pulling up asks for the page after the last loaded topic.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * @description 收藏列表刷新监听
 * 
 */
class FavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final MyFavoriteActivity activity;

	FavoriteRefreshListener(MyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Set before the request because onSuccess reads it later to choose between replacing and
		// appending.
		activity.refreshFromStart = true;
		activity.loadFavorites(activity.refreshFromStart);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.refreshFromStart = false;
		activity.loadFavorites(activity.refreshFromStart);
	}
}
