/*
 * Runs the image upload chain for UpdatePubliserTopicActivity. Status 1001 records currentIndex.
 * Any other message is the result for item arg1, whose returned URL is stored. The next item is
 * then uploaded if it has a bitmap, or passed over with a status-2 message. After the last item,
 * submitTopic sends the edit.
 */
package com.jalnevo.xiaoxi.community;

import android.os.Handler;
import android.os.Message;

import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.FileUploader;

class UpdatePubliserHandler extends Handler {
	final UpdatePubliserTopicActivity activity;

	UpdatePubliserHandler(UpdatePubliserTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			int status = msg.arg2;
			if (status == 1001) {
				activity.currentIndex = msg.arg1;
			} else {
				String url = msg.getData().getString("IMAGEURL");
				int index = msg.arg1;
				// 索引为 -1 时关闭加载框
				if (index == -1) {
					activity.dismissLoading();
				}
				if (url != null) {
					(activity.items.get(index)).setUrl(url);
				}

				int size = activity.items.size();
				// With 2 items, the result for 0 starts item 1, and the result for 1 calls
				// submitTopic.
				if (index < (size - 1)) {
					TopicItem item = activity.items
							.get(index + 1);
					if (item.getBitmap() != null) {
						FileUploader.uploadAvatar(
								AppConfig.sessionId, item.getBitmap(),
								activity.context, AppConfig.TOPIC_UPLOAD_IMAGE_URL,
								activity.handler, index + 1);
					} else {
						activity.sendStatusMessage(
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
