/*
 * Copies edited text back into the publisher list's data: after each change it writes the field's
 * text into the TopicItem whose index is stored as the field's tag.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.text.Editable;

import com.jalnevo.xiaoxi.bean.TopicItem;

class PublisherTextWatcher extends PublisherTopicListAdapter.BaseTextWatcher{
	final PublisherTopicListAdapter adapter;

	PublisherTextWatcher(PublisherTopicListAdapter adapter,PublisherTopicListAdapter.ViewHolder holder) {
		// BaseTextWatcher is an inner class, so its constructor needs the adapter as the enclosing
		// instance.
		adapter.super(holder);
		this.adapter=adapter;
	}

	/* 更换数据集的某项 */
	@Override
	public void onTextEdited(Editable s, PublisherTopicListAdapter.ViewHolder holder) {
		TopicItem item = adapter.items.get((Integer) holder.contentEdit.getTag());
		item.setContent(s.toString());
		adapter.items.set((Integer) holder.contentEdit.getTag(), item);
	}
}
