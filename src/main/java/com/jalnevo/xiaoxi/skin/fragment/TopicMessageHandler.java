/*
 * Applies messages from the topic list's adapter and from the fragment itself to TopicFragment,
 * keyed by arg1 with the row index in arg2: 10011 refreshes a praise count, 10012 spreads a follow
 * change across one user's topics, 10014 ends a refresh and 10016 disables pull-up.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalnevo.xiaoxi.bean.Topic;

 class TopicMessageHandler extends Handler {
	 final TopicFragment topicFragment;

	 TopicMessageHandler(TopicFragment topicFragment) {
		this.topicFragment = topicFragment;
	}

		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg2;
			if (msg.arg1 == 10011) { // 赞同
				// One is added because updatePraiseCount subtracts one when indexing topics.
				topicFragment.updatePraiseCount(position + 1);
			} else if (msg.arg1 == 10012) { // 关注
				String topicid = "";
				String user_id = topicFragment.topics.get(position).getUser_id();
				if (topicFragment.currentLevel == 11002) {// 推荐
					String is_loop = topicFragment.topics.get(position)
							.getIs_loop();
					// Example: if the clicked topic is at index 2 and the same user also posted
					// index 5, both take its is_loop value and topicid becomes ",id2,id5", which
					// is used only in the log.
					for (int i = 0; i < topicFragment.topics.size(); i++) {
						Topic topic = topicFragment.topics.get(i);
						if (topic.getUser_id().equals(user_id)) {
							topic.setIs_loop(is_loop);
							topicid = topicid + "," + topic.getTopic_id();
						}
					}
					Log.d(TopicFragment.LOG_TAG, "\u63a8\u8350\u5e16\u5b50----------isloop:" + is_loop
							+ ",topicid:" + topicid + ",useID:" + user_id);
					topicFragment.adapter.notifyDataSetChanged();
				} else {// 关注
					Log.d(TopicFragment.LOG_TAG, "\u5173\u6ce8\u5e16\u5b50---------,useID:" + user_id);
					// 要从后开始删除
					for (int i = topicFragment.topics.size() - 1; i >= 0; i--) {
						String userString = topicFragment.topics.get(i).getUser_id();
						if (userString.equals(user_id)) {
							topicFragment.topics.remove(i);
						}
					}
					topicFragment.adapter.notifyDataSetChanged();
					if (topicFragment.topics.size() == 0) {
						topicFragment.showEmptyState(true);
					}
				}

			} else if (msg.arg1 == 10014) {
				topicFragment.listView.onRefreshComplete();
			} else if (msg.arg1 == 10016) {// 下拉可刷新
				topicFragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
