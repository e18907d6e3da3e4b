/*
 * Handles pull-to-refresh on the topic details list: pulling up loads the next posts through
 * loadMorePosts, and pulling down has no action.
 */
package com.jalnevo.xiaoxi.community;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class TopicDetailsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final TopicDetailsActivity activity;

	TopicDetailsRefreshListener(TopicDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// 不支持手动刷新

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		activity.loadMorePosts();

	}
}
