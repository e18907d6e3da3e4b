/*
 * Handles item messages from the favorites adapter: arg2 carries the topic's index in
 * activity.topics and arg1 selects the action.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Handler;
import android.os.Message;

import com.jalnevo.xiaoxi.bean.Topic;

/**
 * @description 收藏帖子单击
 * 
 */
class FavoriteItemHandler extends Handler {

	final MyFavoriteActivity activity;

	FavoriteItemHandler(MyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int index = msg.arg2;
		if (msg.arg1 == 10011) {
			// refreshPraiseCount takes a list position one past the data index and reads
			// topics.get(position - 1), e.g. index 3 becomes position 4 and maps back to topic 3.
			int position = index + 1;
			activity.refreshPraiseCount(position);
		} else if (msg.arg1 == 10012) {
			String replyTopicId = "";
			String userId = activity.topics.get(index).getUser_id();
			String isLoop = activity.topics.get(index).getIs_loop();
			// 这里不用再发起刷新请求,直接刷新本地数据
			for (int i = 0; i < activity.topics.size(); i++) {
				Topic circleTopicModel = activity.topics.get(i);
				// Matches on user id, so every loaded topic by the clicked topic's author takes
				// the clicked topic's is_loop value.
				if (circleTopicModel.getUser_id().equals(userId)) {
					circleTopicModel.setIs_loop(isLoop);
					replyTopicId = replyTopicId + "," + circleTopicModel.getTopic_id();
				}
			}
			activity.adapter.notifyDataSetChanged();
		}
	}
}
