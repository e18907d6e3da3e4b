/*
 * Opens the topic details screen for the topic a post belongs to. It builds a Topic holding the
 * post's topic id and puts it in a Bundle under "TOPIC". It then marks the source type as
 * typeReader and starts the activity from the adapter's context.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.community.TopicDetailsActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;

class TopicClickListener implements View.OnClickListener {

    final MyPostListAdapter owner;
    private final int position;

    TopicClickListener(MyPostListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }



    @Override
    public void onClick(View v) {
        // Reads the post at click time, using the position captured when the row was bound.
        String topicId = owner.posts.get(position).getTopic_id();
        // Only the topic id is set; other Topic fields keep their defaults.
        Topic topic = new Topic();
        topic.setTopic_id(topicId);
        Intent intent = new Intent(owner.context, TopicDetailsActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("TOPIC", topic);
        intent.putExtra(AppConfig.TOPIC_SOURCE_TYPE, AppConfig.typeReader);
        intent.putExtras(data);
        owner.context.startActivity(intent);
    }
}
