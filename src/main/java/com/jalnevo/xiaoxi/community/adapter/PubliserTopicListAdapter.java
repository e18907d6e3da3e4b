/*
 * Binds an editable list of topic entries for composing a topic, each with text and an optional
 * picture. Row views write back into the shared topics list: ContentWatcher stores typed text,
 * DeleteImageListener clears a picture, and TopicTouchListener reports a touched row to the
 * caller's handler. Each row's text box carries its current position in its tag, and getView
 * updates that tag on every bind, whether the view is new or recycled.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.AppManager;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.TopicItem;

import java.util.ArrayList;

public class PubliserTopicListAdapter extends BaseAdapter {
    private static String TAG = "PubliserTopicListAdapter";
    private Context context;
    /**
     * Uses the application-wide context from AppManager, not the one given to the constructor.
     */
    LayoutInflater inflater = LayoutInflater.from(AppManager.getInstance()
            .getContext());
    /**
     * Holds the caller's list itself, so the caller sees the text and picture changes made by the
     * listeners.
     */
    ArrayList<TopicItem> topics;
    Handler handler;

    public PubliserTopicListAdapter(ArrayList<TopicItem> topicList,
                                    Context context, Handler handler) {
        this.context = context;
        this.topics = topicList;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicItemViewHolder holder;

        if (convertView == null) {
            holder = new TopicItemViewHolder();
            convertView = inflater.inflate(R.layout.publiser_topic_item, null);
            holder.contentEdit = (EditText) convertView
                    .findViewById(R.id.tv_publiser_content);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.img_publiser);
            holder.deleteView = (ImageView) convertView
                    .findViewById(R.id.img_publiser_delete);
            // ContentWatcher reads this tag back to find which entry to update.
            holder.contentEdit.setTag(Integer.valueOf(position));
            convertView.setTag(holder);
        } else {
            holder = (TopicItemViewHolder) convertView.getTag();
            // A recycled row must carry the new position, or its edits would land in the entry it
            // showed before.
            holder.contentEdit.setTag(Integer.valueOf(position));
        }

        holder.contentEdit.setVisibility(View.VISIBLE);
        // Shows the stored content; the watcher added next writes later edits back to the list.
        holder.contentEdit.setText(topics.get(position).getContent());
        holder.contentEdit
                .addTextChangedListener(new ContentWatcher(this, holder));
        holder.contentEdit.setOnTouchListener(new TopicTouchListener(this,
                position));
        ImageView imageView = holder.imageView;
        holder.deleteView.setOnClickListener(new DeleteImageListener(this, position, imageView));
        // A null bitmap hides both the picture and the delete button; otherwise both are shown and
        // the picture is set.
        if (topics.get(position).getBitmap() == null) {
            holder.imageView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.imageView.setImageBitmap(topics.get(position).getBitmap());
        }
        return convertView;
    }

    /**
     * Base for watchers that need the row's holder: only afterTextChanged does anything, and it
     * passes the finished text and the holder to handleTextChange.
     */
    abstract class TextChangeWatcher implements TextWatcher {

        /**
         * The holder given at creation; ContentWatcher reads its text box tag to find the row.
         */
        private TopicItemViewHolder holder;

        public TextChangeWatcher(TopicItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            handleTextChange(s, this.holder);

        }

        public abstract void handleTextChange(Editable s, TopicItemViewHolder holder);
    }

    /**
     * Caches a row's views so findViewById runs only when a row is first inflated.
     */
    final class TopicItemViewHolder {
        public EditText contentEdit;
        public ImageView imageView;
        public ImageView deleteView;

        private TopicItemViewHolder() {
        }
    }
}
