/*
 * Handles a tap on a topic row's loop button: it flips the topic's is_loop flag between "1" and
 * "0", swaps the button image to match, and has the adapter send the matching attention request
 * for the topic's user_id.
 */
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
	final CircleDetailListAdapter adapter;

	ToggleLoopClickListener(CircleDetailListAdapter adapter, Topic topic, ImageView loopImage, int position) {
		this.adapter = adapter;
		this.topic = topic;
		this.loopImage = loopImage;
		this.position = position;
  	}

	@Override
	public void onClick(View v) {
		// Any value other than "1" counts as unlooped and takes the else branch, which turns
		// looping on.
		if (topic.getIs_loop().equals("1")) {
			loopImage.setImageResource(R.drawable.btn_unloop);
			Topic topic = adapter.topics.get(position);
			topic.setIs_loop("0");
			adapter.topics.set(position, topic);
			adapter.sendAttentionRequest(false, loopImage, this.topic.getUser_id(), position);
		} else {
			loopImage.setImageResource(R.drawable.btn_loop);
			Topic topic = adapter.topics.get(position);
			topic.setIs_loop("1");
			adapter.topics.set(position, topic);
			adapter.sendAttentionRequest(true, loopImage, this.topic.getUser_id(), position);
		}
		Log.d(CircleDetailListAdapter.TAG, "");
	}
}
