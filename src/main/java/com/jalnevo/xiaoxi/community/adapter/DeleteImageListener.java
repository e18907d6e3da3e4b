package com.jalnevo.xiaoxi.community.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.bean.TopicItem;

class DeleteImageListener implements View.OnClickListener {

    final PubliserTopicListAdapter owner;
    private final int position;
    private final ImageView imageView;

    DeleteImageListener(PubliserTopicListAdapter outer, int position, ImageView imageView) {
        owner = outer;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        TopicItem item = owner.topics.get(position);
        item.setBitmap(null);
        owner.topics.set(position, item);
        imageView.setVisibility(View.GONE);
        v.setVisibility(View.GONE);
    }
}
