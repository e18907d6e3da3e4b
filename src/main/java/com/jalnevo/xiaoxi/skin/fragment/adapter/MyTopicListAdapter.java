/*
 * Binds Topic records to topic_item rows for a list where the follow button is hidden and only
 * praise can be toggled. PraiseClickListener updates the topic and calls sendPraiseRequest, which
 * either sends through a BaseRequestHelper that reports back to this adapter or, offline, flips
 * the flag locally. A successful praise reply reaches the owning screen as a Handler message with
 * what 3 and the row position in arg1, along with a toast. TopicClickListener reads the context
 * field to open the details screen.
 */
package com.jalnevo.xiaoxi.skin.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalnevo.xiaoxi.AppManager;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.ui.view.RoundedImageView;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyTopicListAdapter extends BaseAdapter implements RequestCallback{
	/**
	 * Held by reference, so flag and count changes made by the listeners also show up in the
	 * caller's list.
	 */
	private ArrayList<Topic> topics;
	Context context;
	private boolean busy = false;
	private BaseRequestHelper requestHelper;
	LayoutInflater inflater = LayoutInflater.from(AppManager.getInstance().getContext());
	private static String TAG = "MyTopicListAdapter";
	private Handler handler;

	public MyTopicListAdapter(ArrayList<Topic> topics, Context context,Handler handler) {
		// Built with this adapter as its callback, so replies come back to onSuccess below.
		requestHelper = new BaseRequestHelper(context, this);
		this.topics = topics;
		this.context = context;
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
		// All rows share id 0.
		return 0;
	}

	/**
	 * Holds one row's child views as the view tag so that recycled rows skip findViewById.
	 */
	public class TopicViewHolder {
		public TextView subject;
		public TextView viewsText;
		public TextView repliesText;
		public TextView praisesText;
		public TextView nickname;
		public ImageView cover, attentionButton, praiseIcon;
		public RoundedImageView avatar;
		LinearLayout headerLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An empty list yields null.
		if (topics.size() < 1)
			return null;
		TopicViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.topic_item, null);
			holder = new TopicViewHolder();
			holder.subject = (TextView) view.findViewById(R.id.tv_post_title);
			holder.viewsText = (TextView) view
					.findViewById(R.id.tv_post_look_num);
			holder.repliesText = (TextView) view.findViewById(R.id.tv_post_num);
			holder.praisesText = (TextView) view
					.findViewById(R.id.tv_post_love_num);
			holder.nickname = (TextView) view.findViewById(R.id.tv_post_name);
			holder.headerLayout = (LinearLayout) view
					.findViewById(R.id.lil_topic_item);
			holder.cover = (ImageView) view.findViewById(R.id.img_post);
			holder.attentionButton = (ImageView) view
					.findViewById(R.id.btn_add_attention);
			holder.avatar = (RoundedImageView) view
					.findViewById(R.id.rdi_post_user);
			holder.praiseIcon = (ImageView) view
					.findViewById(R.id.img_post_love);
			view.setTag(holder);
		} else {
			holder = (TopicViewHolder) view.getTag();
		}

		Topic topic = topics.get(position);
		// The follow button is hidden on every bind, recycled rows included.
		holder.attentionButton.setVisibility(View.GONE);
		holder.subject
				.setText(topic.getSubject() == null ? "" : topic.getSubject());
		holder.nickname.setText(topic.getNickname() == null ? "" : topic
				.getNickname());
		holder.viewsText.setText(Integer.toString(topic.getViews()));
		holder.repliesText.setText(Integer.toString(topic.getReplies()));
		holder.praisesText.setText(Integer.toString(topic.getPraises()));
		ImageView imageView = holder.cover;
		// A recycled row may still be GONE from an earlier topic, so the non-empty branch sets
		// VISIBLE again.
		if (StringUtils.isEmpty(topic.getCover())) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(topic.getCover(), imageView);
		}
		ImageLoader.getInstance().displayImage(topic.getAvatar(),
				holder.avatar);
		// A new listener on each bind keeps a recycled view tied to the topic and position it now
		// shows.
		holder.praiseIcon.setOnClickListener(new PraiseClickListener(
				this,topic, holder.praiseIcon,position));


	
		holder.headerLayout.setOnClickListener(new TopicClickListener(this, topic));
		// "1" means praised. Other values show the off icon, and a null flag throws.
		if(topic.getIs_praise().equals("1")){
			holder.praiseIcon.setImageResource(R.drawable.ico_praise_on);
		}else {
			holder.praiseIcon.setImageResource(R.drawable.ico_praise_off);
		}
		return view;
	}

	/**
	 * isAdd picks the praise or unpraise URL, and uid is sent as topicIds with the session id.
	 * Offline, nothing is sent and updatePraiseState runs with the same isAdd: true sets is_praise
	 * to "0" and false sets it to "1". position goes into params because onSuccess reads it back
	 * from there.
	 */
	void sendPraiseRequest(boolean isAdd, ImageView view, String uid,int position, TextView praiseCountText) {
		Map<String, String> map = new HashMap();
		map.put("sessionId", AppConfig.sessionId);
		boolean haveNetwork = NetworkUtils.isNetworkAvailable(context);
		if (!haveNetwork) {
			Toast.makeText(context, "没有联网。。。", Toast.LENGTH_SHORT).show();
			updatePraiseState(isAdd, view, position, praiseCountText);
		} else {
			String httpUrl = isAdd ? AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL
					: AppConfig.PRAISE_BATCH_TOPIC_UNPRAISE_URL;
			map.put("topicIds", uid);
			Map<String, Object> params = new HashMap();
			params.put("isLove", isAdd);
			params.put("btn_add_attention", view);
			params.put("position", position);
			requestHelper.sendRequest(1, httpUrl,
					true, map, params);
		}
	}

	// Restores the praise state of the item at position when the request could not be sent
	public void updatePraiseState(boolean isPraise, ImageView praiseView,
			int position, TextView praiseCountText) {
		// With a stored count of 3, isPraise true shows "2" and false shows "4". The praises field
		// itself is left unchanged, and a null TextView skips the text.
		Topic circle = topics.get(position);
		int praiseNum = circle.getPraises();
		if (isPraise) {
			praiseView.setImageResource(R.drawable.btn_praise_off);
			circle.setIs_praise("0");
			if (praiseCountText != null)
				praiseCountText.setText(Integer.toString(praiseNum - 1));
		} else {
			praiseView.setImageResource(R.drawable.btn_praise_on);
			topics.get(position).setIs_praise("1");
			if (praiseCountText != null)
				praiseCountText.setText(Integer.toString(praiseNum + 1));
		}
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> params) {
		String str = "";
		boolean isAdd = false;
		// Only praise replies send a Handler message. Follow URLs just pick the toast text, and an
		// unmatched URL shows an empty toast.
		if (url.contains(AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL)
				|| url.contains(AppConfig.PRAISE_BATCH_TOPIC_UNPRAISE_URL)) {
			isAdd = url.contains(AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL);
			str = isAdd ? "点赞成功" : "取消点赞成功";
		    Message msg = new Message();
		    Log.d(TAG, "----------22----------------map2.get(position)==="+params
		    		.get("position"));
		    // Needs an Integer under "position", which sendPraiseRequest always supplies.
		    int index = (Integer) params.get("position");
		    msg.what = 3;
		    msg.arg1 = index;
		    handler.sendMessage(msg);
		} else if (url.contains(AppConfig.USER_BATCH_LOOP_URL)) {
			str = "关注成功";
		} else if (url.contains(AppConfig.USER_BATCH_UNLOOP_URL)) {
			str = "取消关注成功";
		}
		ToastUtils.showToast(context, str, Toast.LENGTH_SHORT);
	}

	/**
	 * Nothing is undone on failure, so the icon and flag set before the request stay.
	 */
	@Override
	public void onFailure(Object data, String url, Map<String, Object> params) {

	}

	@Override
	public boolean onNeedLogin(int method, Object loginRequired, String url,
			Map<String, String> params, Map<String, Object> extras) {
		return false;
	}

}
