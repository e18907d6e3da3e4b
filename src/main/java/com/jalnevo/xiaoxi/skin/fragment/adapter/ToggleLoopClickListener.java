package com.jalnevo.xiaoxi.skin.fragment.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.Topic;

class ToggleLoopClickListener implements View.OnClickListener {
	private final Topic topic;
	private final ImageView loopImage;
	private final int position;
	final CircleDetailListAdapter fragment;

	ToggleLoopClickListener(CircleDetailListAdapter fragment, Topic topic, ImageView loopImage, int position) {
		this.fragment = fragment;
		this.topic = topic;
		this.loopImage = loopImage;
		this.position = position;
  	}

	@Override
	public void onClick(View v) {
		if (topic.getIs_loop().equals("1")) {
			loopImage.setImageResource(R.drawable.btn_unloop);
			Topic topic = fragment.topics.get(position);
			topic.setIs_loop("0");
			fragment.topics.set(position, topic);
			fragment.sendAttentionRequest(false, loopImage, this.topic.getUser_id(), position);
		} else {
			loopImage.setImageResource(R.drawable.btn_loop);
			Topic topic = fragment.topics.get(position);
			topic.setIs_loop("1");
			fragment.topics.set(position, topic);
			fragment.sendAttentionRequest(true, loopImage, this.topic.getUser_id(), position);
		}
		Log.d(CircleDetailListAdapter.TAG, "");
	}
}
