/*
 * Copies each edit of a topic row's text box back into the adapter's topic list, using the row
 * index kept in that box's tag.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.text.Editable;

import com.jalnevo.xiaoxi.bean.TopicItem;

class ContentWatcher extends PubliserTopicListAdapter.TextChangeWatcher {
    final PubliserTopicListAdapter owner;

    ContentWatcher(PubliserTopicListAdapter owner,
                   PubliserTopicListAdapter.TopicItemViewHolder holder) {
        // TextChangeWatcher is an inner class of the adapter, so its constructor needs an
        // enclosing adapter instance, supplied here by the qualified super call.
        owner.super(holder);
        this.owner = owner;
    }

    @Override
    public void handleTextChange(Editable s, PubliserTopicListAdapter.TopicItemViewHolder holder) {
        // getView rewrites this tag on every bind, so it names the row the box shows now; editing
        // the third row's box updates topics index 2.
        int position = (Integer) holder.contentEdit.getTag();
        TopicItem item = owner.topics.get(position);
        item.setContent(s.toString());
        owner.topics.set(position, item);
    }
}
