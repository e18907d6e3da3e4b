/*
 * Lists the signed-in user's posts and deletes them on the server. getView binds each post row,
 * attaching a long-click listener that opens a delete dialog and a click listener that opens the
 * post's topic. A confirmed delete calls deletePost, which sends a removal request through
 * BaseRequestHelper and carries the row position in the extras map. onSuccess reads that position
 * back and sends it as the what of an empty message to the handler supplied by the caller. The
 * shown code never removes the post from posts itself.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalnevo.xiaoxi.AppManager;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Post;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.ui.view.RoundedImageView;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyPostListAdapter extends BaseAdapter implements RequestCallback {
    private static String TAG = "MyPostListAdapter";
    Context context;
    /**
     * Every row shows this one avatar, which is read once from the stored user at construction
     * rather than taken from each post.
     */
    String avatarUrl = "";
    /**
     * Inflates with the application-wide context from AppManager instead of the context passed to
     * the constructor.
     */
    LayoutInflater inflater = LayoutInflater.from(AppManager.getInstance()
            .getContext());
    ArrayList<Post> posts;
    BaseRequestHelper requestHelper;
    Handler handler;

    public MyPostListAdapter(ArrayList<Post> posts, Context context, Handler handler) {
        this.context = context;
        // Reads the user object stored under this key; only its avatar URL is kept.
        User user = (User) ObjectStorage.readObject(context,
                "com.jalnevo.xiaoxi.user", User.class);
        avatarUrl = user.getAvatar();
        // The adapter is its own RequestCallback, so results come back to onSuccess, onFailure and
        // onNeedLogin below.
        requestHelper = new BaseRequestHelper(context, this);
        this.handler = handler;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        Log.d(TAG, "--------------" + position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mypost_item, null);
            holder = new PostViewHolder();

            holder.avatarView = (RoundedImageView) convertView
                    .findViewById(R.id.img_comments_user1);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_comments_user_name);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_comments_time);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_comments_content);
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.lil_post_item);

            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }

        // New listeners are made on each bind so they capture the position this possibly recycled
        // row now shows.
        holder.itemLayout.setOnLongClickListener(new PostLongClickListener(this, position));
        holder.itemLayout.setOnClickListener(new TopicClickListener(this, position));

        Post post = posts.get(position);
        // The default bitmap is set first so a recycled row does not keep the previous image while
        // the loader fetches avatarUrl.
        holder.avatarView.setImageBitmap(AppConfig.defaultBitmap);
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView);
        holder.nameView.setText(post.getNickname() == null ? "" : post
                .getNickname());
        holder.contentView.setText(post.getContent() == null ? "" : post
                .getContent());
        Long create_time = post.getCreate_time();
        // create_time is unboxed for this comparison; a value of 0 skips setting the time text.
        if (create_time != 0) {
            // Formats as month-day hour:minute.
            holder.timeView.setText(StringUtils.formatDate(create_time,
                    "MM-dd HH:mm"));
        }

        return convertView;
    }

    final void deletePost(int position) {
        String postId = ((Post) getItem(position)).getPost_id();
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Object> data = new HashMap<String, Object>();
        params.put("sessionId", AppConfig.sessionId);
        String url = null;
        // With no network, only a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        } else {
            url = AppConfig.POST_REMOVE_URL;
            params.put("post_id", postId);
            // The position travels with the request so onSuccess knows which row was deleted;
            // deleting row 3 puts position 3 here, and the handler then gets a message with what
            // 3.
            data.put("position", position);
            requestHelper.sendRequest(1, url, true, params,
                    data);
        }
    }

    @Override
    public boolean onNeedLogin(int method, Object loginRequired,
                                     String url, Map<String, String> params, Map<String, Object> extras) {
        // Returns false for every login prompt.
        return false;
    }

    @Override
    public void onSuccess(Object result, String url, Map<String, Object> extras) {
        ToastUtils.showToast(context, context.getResources()
                .getString(R.string.delete_post_success), Toast.LENGTH_SHORT);
        // Reads the position that deletePost put into the extras.
        int position = (Integer) extras.get("position");
        handler.sendEmptyMessage(position);
    }

    /**
     * A failed delete shows nothing and leaves the list as it was.
     */
    @Override
    public void onFailure(Object result, String url, Map<String, Object> extras) {
    }

    private final class PostViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        LinearLayout itemLayout;

    }
}
