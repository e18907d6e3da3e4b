/*
 * Toggles the praise state of the adapter's shared topic, not of the row's own item: it flips
 * is_praise, moves the praise count by one, redraws the icon and the count text, then has the
 * adapter send a praise or unpraise request for the topic id.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;

class PraiseClickListener implements View.OnClickListener {
	private final ImageView imageView;
	private final TextView praiseView;
	private final int position;
	PraiseClickListener(TopicDetailsListAdapter adapter,ImageView imageView, TextView praiseView,int position){
		this.adapter=adapter;
		this.imageView=imageView;
		this.praiseView=praiseView;
		this.position=position;
	}
	final TopicDetailsListAdapter adapter;
	

		@Override
		public void onClick(View v) {
			// Example: with is_praise "1" and 5 praises, a click sets "0", shows the off icon and
			// writes 4 followed by the praised label.
			if (adapter.topic.getIs_praise().equals("1")) {
				imageView.setImageResource(R.drawable.btn_praise_off);
				adapter.topic.setIs_praise("0");
				adapter.topic.setPraises(adapter.topic.getPraises()-1);
				praiseView.setText(adapter.topic.getPraises()+adapter.context.getResources().getString(R.string.praiseed));
				// Flag and count change before the request is sent, so the screen updates without
				// waiting for the reply.
				adapter.sendPraiseRequest(false, imageView,adapter.topic.getTopic_id(),position);
			} else {
				imageView.setImageResource(R.drawable.btn_praise_on);
				adapter.topic.setIs_praise("1");
				adapter.topic.setPraises(adapter.topic.getPraises()+1);
				praiseView.setText(adapter.topic.getPraises()+adapter.context.getResources().getString(R.string.praiseed));
				adapter.sendPraiseRequest(true, imageView,adapter.topic.getTopic_id(),position);
			}
			
		}

}
