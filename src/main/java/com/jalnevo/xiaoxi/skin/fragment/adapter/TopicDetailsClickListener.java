/*
 * Handles a tap on a topic row by opening the topic details screen from the adapter's context,
 * passing the topic in a bundle under "TOPIC" and the reader source type as an extra.
 */
package com.jalnevo.xiaoxi.skin.fragment.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.community.TopicDetailsActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;

class TopicDetailsClickListener implements View.OnClickListener {
	final CircleDetailListAdapter adapter;
	private final Topic topic;
		
	TopicDetailsClickListener(CircleDetailListAdapter adapter,Topic topic) {
		this.adapter = adapter;
		this.topic = topic;
  	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, TopicDetailsActivity.class);
		Bundle bundle = new Bundle();
		// Topic has to stay Serializable for this extra to be accepted.
		bundle.putSerializable("TOPIC", topic);
		intent.putExtra(AppConfig.TOPIC_SOURCE_TYPE, AppConfig.typeReader);
		intent.putExtras(bundle);
		adapter.context.startActivity(intent);
	}
	
}
