/*
 * Runs the image upload chain for PubliserTopicActivity. Status 1001 records the tapped image
 * index, and 1003 closes the loading dialog and opens the login screen. Any other message is the
 * upload result for item arg1: its returned URL is stored. Then the next item is uploaded if it
 * has a bitmap, or passed over with a self-sent status-2 message. After the last item the topic is
 * submitted.
 */
package com.jalnevo.xiaoxi.community;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.FileUploader;
import com.jalnevo.xiaoxi.user.LoginActivity;

class PubliserTopicHandler extends Handler {
	final PubliserTopicActivity activity;

	PubliserTopicHandler(PubliserTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			int status = msg.arg2;
			if (status == 1001) {
				activity.imageIndex = msg.arg1;
			} else if (status == 1003){
				activity.dismissLoading();
				Intent intent = new Intent(activity.context,
						LoginActivity.class);
				activity.startActivity(intent);
			} else {
				String url = msg.getData().getString("IMAGEURL");
				int index = msg.arg1;
				// 索引为 -1 时关闭加载框
				if (index == -1) {
					activity.dismissLoading();
				}
				if (url != null) {
					(activity.topicItems.get(index))
							.setUrl(url);
				}

				int size = activity.topicItems.size();
				// Each result starts only the next index, so uploads run one at a time; with 3
				// items the chain goes 0, 1, 2, then submitTopic.
				if (index < (size - 1)) {
					TopicItem item = activity.topicItems
							.get(index + 1);
					if (item.getBitmap() != null) {
						FileUploader.uploadAvatar(
								AppConfig.sessionId, item.getBitmap(),
								activity.context, AppConfig.TOPIC_UPLOAD_IMAGE_URL,
								activity.handler, index + 1);
					} else {
						activity.sendProgressMessage(
								index + 1, 2);
					}
					// 遍历上传图片
				} else {
					activity.submitTopic();
				}

			}
		}
	}
}
