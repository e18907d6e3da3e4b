/*
 * On every touch event of a row's text field, posts a Message to the adapter's handler with 1001
 * in arg2 and the one-based row number in arg1.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class ContentTouchListener implements View.OnTouchListener{
	final PublisherTopicListAdapter adapter;
	private final int position;
	ContentTouchListener(PublisherTopicListAdapter adapter,int position){
		this.adapter=adapter;
		this.position=position;
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			Message msg=new Message();
			msg.arg2=1001;
			msg.arg1=position+1;
			adapter.handler.sendMessage(msg);
		// Returning false leaves the event unconsumed, so the EditText still handles the touch
		// itself.
		return false;
	}

}
