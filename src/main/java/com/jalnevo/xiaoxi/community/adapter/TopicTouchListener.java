/*
 * Reports to the adapter's handler that a row's text box was touched, sending the position plus
 * one in arg1 and a fixed code in arg2.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class TopicTouchListener implements View.OnTouchListener {

    final PubliserTopicListAdapter owner;

    private final int position;

    TopicTouchListener(PubliserTopicListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // tell the handler which item's editor was touched (1-based)
        Message msg = new Message();
        msg.arg2 = 1001;
        msg.arg1 = position + 1;
        owner.handler.sendMessage(msg);
        // Returning false leaves the touch unconsumed, so the text box still handles it normally.
        return false;
    }
}
