/*
 * Connects pull gestures to TopicFragment: pull-down reloads the current feed from its first topic
 * with refreshFlag 1, while pull-up loads older topics with refreshFlag 2 unless the end-of-list
 * footer is already present.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

 class TopicRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	 final TopicFragment topicFragment;

	 TopicRefreshListener(TopicFragment topicFragment) {
		this.topicFragment = topicFragment;
	}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.d(TopicFragment.LOG_TAG, "--------LEVEL:" + topicFragment.currentLevel + ",下拉");
			topicFragment.loadTopics(topicFragment.currentLevel, 1, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ListView refreshableView = topicFragment.listView.getRefreshableView();
			int count = refreshableView.getFooterViewsCount();
			// A footer count of 2 is read as the no-more-data footer having been added in
			// onSuccess; then no request is made and message 10014 only stops the refresh
			// animation.
			if (count == 2) {
				Message message = new Message();
				message.arg2 = 1;
				message.arg1 = 10014;
				topicFragment.handler.sendMessage(message);
			}else {
				topicFragment.loadTopics(topicFragment.currentLevel, 2, true);	
			}
			Log.d(TopicFragment.LOG_TAG, "--------LEVEL:" + topicFragment.currentLevel + "，上拉");
		 
		}
	}
