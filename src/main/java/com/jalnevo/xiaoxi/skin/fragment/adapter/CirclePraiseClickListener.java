/*
 * Click handler for the praise icon of a CircleDetailListAdapter row. It flips the topic's praise
 * flag and count locally and swaps the icon, then asks the adapter to send the matching praise or
 * unpraise request.
 */
package com.jalnevo.xiaoxi.skin.fragment.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.Topic;

class CirclePraiseClickListener implements android.view.View.OnClickListener {
	final CircleDetailListAdapter adapter;
	private final Topic topic;
	private final ImageView praiseView;
	private final int position;

	CirclePraiseClickListener(CircleDetailListAdapter adapter, Topic topic, ImageView praiseView,int position) {
		this.adapter = adapter;
		this.topic = topic;
		this.praiseView = praiseView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// "1" means praised, so this click unpraises. Passing null as the count view means the
		// adapter never writes a number on the offline path.
		if (topic.getIs_praise().equals("1")) {
			praiseView.setImageResource(R.drawable.ico_praise_off);
			topic.setIs_praise("0");
			topic.setPraises(topic.getPraises()-1);
			adapter.sendPraiseRequest(false, praiseView, topic.getTopic_id(),position,null);
		} else {
			praiseView.setImageResource(R.drawable.ico_praise_on);
			topic.setIs_praise("1");
			topic.setPraises(topic.getPraises()+1);
			adapter.sendPraiseRequest(true, praiseView, topic.getTopic_id(),position,null);
		}
	
	}
}
