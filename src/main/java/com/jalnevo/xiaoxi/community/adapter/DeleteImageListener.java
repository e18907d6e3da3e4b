/*
 * Removes the picture from one topic entry by clearing that entry's bitmap in the adapter's list
 * and hiding both the picture and the delete button that was clicked.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.bean.TopicItem;

class DeleteImageListener implements View.OnClickListener {

    final PubliserTopicListAdapter owner;
    private final int position;
    private final ImageView imageView;

    DeleteImageListener(PubliserTopicListAdapter owner, int position, ImageView imageView) {
        this.owner = owner;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        TopicItem item = owner.topics.get(position);
        // getView checks for a null bitmap, so the picture and delete button stay hidden when this
        // row is bound again.
        item.setBitmap(null);
        owner.topics.set(position, item);
        imageView.setVisibility(View.GONE);
        // v is the clicked delete button, so the button hides itself.
        v.setVisibility(View.GONE);
    }
}
