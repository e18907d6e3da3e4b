/*
 * Toggles the follow state shown by a topic row's loop button: it flips the topic's is_loop flag
 * and icon at once, then asks the adapter to send the matching request for the topic's user id.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.Topic;

class LoopClickListener implements View.OnClickListener{
	private final Topic topic;
	private final ImageView imageView;
	private final int position;
	final TopicDetailsListAdapter adapter;
	LoopClickListener(TopicDetailsListAdapter adapter,Topic topic,ImageView imageView,int position){
		this.adapter=adapter;
		this.topic=topic;
		this.imageView=imageView;
		this.position=position;
	}

	@Override
	public void onClick(View v) {
		// A null flag is the case where getView hid the button, and the click then does nothing.
		if(topic.getIs_loop()!=null){
			if (topic.getIs_loop().equals("1")) {
				imageView.setImageResource(R.drawable.btn_unloop);
				topic.setIs_loop("0");
				// Passing false asks for an unloop; with no network the adapter puts the flag and
				// icon back.
				adapter.sendLoopRequest(false, imageView,topic.getUser_id(),position);
			} else {
				imageView.setImageResource(R.drawable.btn_loop);
				topic.setIs_loop("1");
				adapter.sendLoopRequest(true,imageView,topic.getUser_id(),position);
			}
		}
	}

}
