/*
 * Drives a topic detail screen whose rows come from one untyped list holding four kinds of
 * objects: Post replies, TopicItem content blocks, a String of praising users' avatar URLs, and
 * the Topic header. getView picks the row kind by exact class, lets setViewsForType show the
 * matching part of one shared row layout, and fills it; the praise bar on every row reads the
 * adapter's topic field. LoopClickListener and PraiseClickListener update the screen first and
 * then call sendLoopRequest or sendPraiseRequest, which restore the state when offline or else
 * send a request through BaseRequestHelper, whose replies are handled in onSuccess.
 */
package com.jalnevo.xiaoxi.community.adapter;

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
import com.jalnevo.xiaoxi.bean.Post;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.ui.view.RoundedImageView;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ListView适配器
 */
public class TopicDetailsListAdapter extends BaseAdapter implements RequestCallback {
	/**
	 * Also the log tag of TopicImageLoadingListener.
	 */
	static String TAG = "TopicDetailsListAdapter";

	/**
	 * The click and image listeners read it for resources and the screen width.
	 */
	Context context;
	/**
	 * Receives the praise-result message built in onSuccess.
	 */
	Handler handler;
	/**
	 * Raw list; getView tells entries apart by exact runtime class, and only Post, TopicItem,
	 * String and Topic get row content.
	 */
	ArrayList items;// 数据集合(有序)
	LayoutInflater inflater = LayoutInflater.from(AppManager.getInstance()
			.getContext());// 转化器

	/**
	 * Source of the counters and praise state on every row and the object PraiseClickListener
	 * changes; setTopic swaps it without asking the list to redraw.
	 */
	Topic topic;
	/**
	 * Built with this adapter as its RequestCallback.
	 */
	BaseRequestHelper request;

	/**
	 * 构造方法
	 * 
	 * @param items
	 * @param context
	 * @param handler
	 */
	public TopicDetailsListAdapter(ArrayList items, Context context,
			Topic topic, Handler handler) {
		super();
		this.context = context;
		this.topic = topic;
		this.items = items;
		this.handler=handler;
		request = new BaseRequestHelper(context, this);
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	// 获取数据项个数
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;// 控件集合
		if (convertView == null) {// 新生成convertView
			// 获取控件
			convertView = inflater.inflate(R.layout.topic_detail_top, null);
			holder = new ViewHolder();
			holder.postImage = (ImageView) convertView
					.findViewById(R.id.img_post);
			holder.postContent = (TextView) convertView
					.findViewById(R.id.tv_post_content);
			holder.commentUserAvatar = (RoundedImageView) convertView
					.findViewById(R.id.img_comments_user1);
			holder.commentUserName = (TextView) convertView
					.findViewById(R.id.tv_comments_user_name);
			holder.commentTime = (TextView) convertView
					.findViewById(R.id.tv_comments_time);
			holder.topicSubject=(TextView) convertView
					.findViewById(R.id.tv_post_title);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.tv_comments_content);
			holder.postItemLayout = (LinearLayout)convertView
					.findViewById(R.id.lil_post_item);
			holder.praiseLayout=(LinearLayout)convertView
					.findViewById(R.id.lil_praise);
			
			holder.user1Avatar=(RoundedImageView) convertView.findViewById(R.id.img_user1);
			holder.user2Avatar=(RoundedImageView) convertView.findViewById(R.id.img_user2);
			holder.user3Avatar=(RoundedImageView) convertView.findViewById(R.id.img_user3);
			holder.user4Avatar=(RoundedImageView) convertView.findViewById(R.id.img_user4);
			holder.user5Avatar=(RoundedImageView) convertView.findViewById(R.id.img_user5);
			holder.user6Avatar=(RoundedImageView) convertView.findViewById(R.id.img_user6);
			
			holder.praiseButton=(RoundedImageView) convertView.findViewById(R.id.img_topic_detail_love);
			holder.postLayout=(LinearLayout) convertView.findViewById(R.id.lil_post);
			holder.viewCount=(TextView)convertView.findViewById(R.id.tv_post_look_num);
			holder.praiseCount=(TextView)convertView.findViewById(R.id.tv_post_love_num);
			holder.replyCount=(TextView)convertView.findViewById(R.id.tv_post_num);
			
			holder.grayLine=(TextView)convertView.findViewById(R.id.tv_gray_line);
			holder.topicLayout=(LinearLayout)convertView.findViewById(R.id.lil_topic);
			holder.topicNickname=(TextView)convertView.findViewById(R.id.tv_post_name);
			holder.topicTime=(TextView)convertView.findViewById(R.id.tv_post_time);
			holder.loopButton=(ImageView)convertView.findViewById(R.id.btn_add_attention);
			holder.topicAvatar=(RoundedImageView)convertView.findViewById(R.id.rdi_post_user);
			
			// Keeping the holder on the view lets a recycled row skip the findViewById calls.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d(TAG,"---------------"+position);
		// 设置显示
		if(items.get(position).getClass()==Post.class){
			// Post row: reply author, text, time and avatar; a null name or text is shown as an
			// empty string.
			setViewsForType(1,holder);
			Post post=(Post)items.get(position);
			
			holder.commentUserName.setText(post.getNickname() == null ? ""
					: post.getNickname());
			holder.commentContent.setText(post.getContent() == null ? ""
					: post.getContent());
			Long create_time=post.getCreate_time();
			// The time is written, as month-day and hour-minute, only when it is non-zero.
			if(create_time!=0){
				holder.commentTime.setText(StringUtils.formatDate(create_time, "MM-dd HH:mm"));
			}
			ImageLoader.getInstance().displayImage(post.getAvatar(), holder.commentUserAvatar);
		}else if(items.get(position).getClass()==TopicItem.class){
			// TopicItem row: setViewsForType has just made text and image visible, so the checks
			// below decide their final state, hiding each one when empty.
			setViewsForType(2,holder);

			TopicItem topicItem=(TopicItem)items.get(position);
			if (StringUtils.isEmpty(topicItem.getContent())) {
				holder.postContent.setVisibility(View.GONE);
			} else {
				holder.postContent.setVisibility(View.VISIBLE);
				holder.postContent.setText(topicItem.getContent());
			}
			ImageView imageView=holder.postImage;
			if (StringUtils.isEmpty(topicItem.getUrl())) {
				holder.postImage.setVisibility(View.GONE);
			} else {
				holder.postImage.setVisibility(View.VISIBLE);
				// A bitmap cached by TopicImageLoadingListener after the first load lets later
				// binds skip the loader.
				if(topicItem.getBitmap()==null){
					ImageLoader.getInstance().displayImage(topicItem.getUrl(),
							holder.postImage,new TopicImageLoadingListener(this, imageView, position));
				}else{
					holder.postImage.setImageBitmap(topicItem.getBitmap());
				}
			}
		}
		else if(items.get(position).getClass()==String.class){
			setViewsForType(3,holder);
			String lovers_url=(String)items.get(position);
			// Splits the praising users' avatar URLs on AppConfig.separatorB and fills one avatar
			// slot per URL.
			String[] lovers=lovers_url.split(AppConfig.separatorB);
			for(int i=0;i<lovers.length;i++){
				getImageView(i,holder).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(lovers[i], getImageView(i,holder));
			}
			// Example: three URLs show slots 0 to 2 and hide slots 3 to 5. getImageView has only
			// six slots and returns null for any higher index.
			if(lovers.length<6){
				for(int j=lovers.length;j<6;j++){
					getImageView(j,holder).setVisibility(View.GONE);
				}
			}
		}else if(items.get(position).getClass()==Topic.class){
			// Topic header row: author, time, avatar, subject and the follow button.
			setViewsForType(4,holder);
			// This local hides the topic field only inside this branch; the praise code after the
			// branches reads the field again.
			Topic topic=(Topic)items.get(position);
			holder.topicNickname.setText(topic.getNickname());
			holder.topicTime.setText(StringUtils.formatDate(topic.getCreate_time(),"MM月dd日 HH:mm"));
			
			// The follow button is shown only when is_loop is set; "1" gives the loop icon and any
			// other value the unloop icon.
			if(topic.getIs_loop()!=null){
				holder.loopButton.setVisibility(View.VISIBLE);
				if(topic.getIs_loop().equals("1")){
					holder.loopButton.setImageResource(R.drawable.btn_loop);
				}else{
					holder.loopButton.setImageResource(R.drawable.btn_unloop);
				}
			}
			ImageLoader.getInstance().displayImage(topic.getAvatar(), holder.topicAvatar);
			holder.topicSubject.setText(topic.getSubject());
			
			final ImageView imageView=holder.loopButton;
			if(topic.getIs_loop()==null){
				holder.loopButton.setVisibility(View.GONE);
			}
			// The listener is attached even when the button is hidden; LoopClickListener ignores a
			// null flag.
			holder.loopButton.setOnClickListener(new LoopClickListener(
					this, topic, imageView, position));
		}
		
		// Every row, whatever its kind, wires the praise button and fills the view, praise and
		// reply counters from the adapter's topic, so all rows show the same numbers.
		final ImageView imageView=holder.praiseButton;
		final TextView textView=holder.praiseCount;
		holder.praiseButton.setOnClickListener(new PraiseClickListener(
				this, imageView, textView, position));
		holder.viewCount.setText(Integer.toString(topic.getViews()));
		// Count followed by the praised label, the same form PraiseClickListener writes after a
		// click.
		holder.praiseCount.setText(topic.getPraises()+context.getResources().getString(R.string.praiseed));
		holder.replyCount.setText(Integer.toString(topic.getReplies()));
		
		// Only the exact value "1" shows the on icon; anything else shows the off icon.
		if (topic.getIs_praise().equals("1")) {
			holder.praiseButton.setImageResource(R.drawable.btn_praise_on);
		} else {
			holder.praiseButton.setImageResource(R.drawable.btn_praise_off);
		}
		return convertView;
	}
	
	/**
	 * Shows the part of the layout for one row kind and hides the rest: 1 Post, 2 TopicItem, 3
	 * praisers strip, 4 Topic header; any other value changes nothing.
	 */
	private void setViewsForType(int type,ViewHolder holder){
		switch(type){
		case 1:
			holder.postContent.setVisibility(View.GONE);
			holder.praiseLayout.setVisibility(View.GONE);//点赞的还有回复的
			holder.postImage.setVisibility(View.GONE);
			holder.postLayout.setVisibility(View.GONE);
			
			holder.postItemLayout.setVisibility(View.VISIBLE);
			holder.topicLayout.setVisibility(View.GONE);
			holder.grayLine.setVisibility(View.GONE);
			break;
		case 2:
			holder.postItemLayout.setVisibility(View.GONE);
			holder.praiseLayout.setVisibility(View.GONE);//点赞的还有回复的
			holder.postLayout.setVisibility(View.GONE);
			
			holder.postContent.setVisibility(View.VISIBLE);
			holder.postImage.setVisibility(View.VISIBLE);
			holder.topicLayout.setVisibility(View.GONE);
			
			holder.grayLine.setVisibility(View.GONE);
			break;
		// Case 3 leaves grayLine untouched, so it keeps whatever visibility the reused view had.
		case 3:
			holder.postItemLayout.setVisibility(View.GONE);
			holder.praiseLayout.setVisibility(View.VISIBLE);//点赞的还有回复的
			holder.postLayout.setVisibility(View.VISIBLE);
			
			holder.postContent.setVisibility(View.GONE);
			holder.postImage.setVisibility(View.GONE);
			holder.topicLayout.setVisibility(View.GONE);
			break;
		case 4:
			holder.postItemLayout.setVisibility(View.GONE);
			holder.praiseLayout.setVisibility(View.GONE);//点赞的还有回复的
			holder.postLayout.setVisibility(View.GONE);
			
			holder.postContent.setVisibility(View.GONE);
			holder.postImage.setVisibility(View.GONE);
			holder.topicLayout.setVisibility(View.VISIBLE);
			holder.grayLine.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps index 0 to 5 onto the six praiser avatar views in order.
	 */
	public ImageView getImageView(int position,ViewHolder holder){
		ImageView imageView=null;
		switch(position){
		case 0:
			imageView=holder.user1Avatar;
			break;
		case 1:
			imageView=holder.user2Avatar;
			break;
		case 2:
			imageView=holder.user3Avatar;
			break;
		case 3:
			imageView=holder.user4Avatar;
			break;
		case 4:
			imageView=holder.user5Avatar;
			break;
		case 5:
			imageView=holder.user6Avatar;
			break;
		}
		return imageView;
	}

	/**
	 * One holder serves every row kind, since all kinds share the topic_detail_top layout.
	 */
	public final class ViewHolder {
		// 定义控件
		public ImageView postImage;
		public TextView postContent;
		
		public RoundedImageView commentUserAvatar;
		public TextView commentUserName;
		public TextView commentTime;
		public TextView topicSubject;
		public TextView commentContent;
		
	

		public LinearLayout postItemLayout,praiseLayout,postLayout,topicLayout;
		public RoundedImageView user1Avatar,user2Avatar,user3Avatar,user4Avatar,user5Avatar,user6Avatar,topicAvatar;
		public RoundedImageView praiseButton;
		public TextView viewCount,praiseCount,replyCount;
		public TextView grayLine;
		
		public ImageView loopButton;
		public TextView topicNickname,topicTime;
		
	}
	
	/**
	 * Sends a follow or unfollow request: isLoop true picks the loop URL, false the unloop URL.
	 * The session id and user ids go into the request params; the flag, the button and the row
	 * position ride along as extras.
	 */
	final void sendLoopRequest( final boolean isLoop,ImageView imageView,String userIds,int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppConfig.sessionId);
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(
					context,
					context.getResources()
							.getString(R.string.no_network), Toast.LENGTH_SHORT)
					.show();
			// Offline, setLoopState puts back the state the click flipped: a click from "0"
			// arrives here with true, which sets the unloop icon and "0" again.
			setLoopState(isLoop, imageView, position);//在网络错误的情况下想要实现圆形按钮的切换时需要的方法
		} else {
			String url=isLoop?AppConfig.USER_BATCH_LOOP_URL:AppConfig.USER_BATCH_UNLOOP_URL;

			params.put("userIds", userIds);
			Map<String, Object> extra_params = new HashMap<String, Object>();
			extra_params.put("isLoop", isLoop);
			extra_params.put("btn_add_attention", imageView);
			extra_params.put("position",position);
			request.sendRequest(
					1,
					url,
					true, params, extra_params);
		}
	}
	
	/**
	 * Sets the icon and is_loop flag of the Topic at position to the opposite of isLoop: true
	 * gives the unloop icon and "0", false the loop icon and "1". The entry at position must be a
	 * Topic or the cast fails.
	 */
	public void setLoopState(boolean isLoop,ImageView imageView,int position){
			if (isLoop) {
				imageView.setImageResource(R.drawable.btn_unloop);
				((Topic)items.get(position)).setIs_loop("0");
				
			} else {
				imageView.setImageResource(R.drawable.btn_loop);
				((Topic)items.get(position)).setIs_loop("1");
			}
	}
	
	/**
	 * Same mapping for praise on the Topic at position: true gives the off icon and "0", false the
	 * on icon and "1"; the praise count is left as it is.
	 */
	public void setPraiseState(boolean isPraised,ImageView imageView,int position){
		if (isPraised) {
			imageView.setImageResource(R.drawable.btn_praise_off);
			((Topic)items.get(position)).setIs_praise("0");
			
		} else {
			imageView.setImageResource(R.drawable.btn_praise_on);
			((Topic)items.get(position)).setIs_praise("1");
		}
	}
	
	/**
	 * Praise counterpart of sendLoopRequest: isLove picks the praise or unpraise URL, the session
	 * and topic ids go in params, and flag, button and position go in extras.
	 */
	final void sendPraiseRequest( final boolean isLove,ImageView imageView,String topicIds,int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppConfig.sessionId);
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(
					context,
					context.getResources()
							.getString(R.string.no_network), Toast.LENGTH_SHORT)
					.show();
			// Offline, setPraiseState reverses icon and flag with the same mapping setLoopState
			// uses.
			setPraiseState(isLove, imageView, position);
		} else {
			String url=isLove?AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL:AppConfig.PRAISE_BATCH_TOPIC_UNPRAISE_URL;

			params.put("topicIds", topicIds);
			Map<String, Object> extra_params = new HashMap<String, Object>();
			extra_params.put("isLove", isLove);
			extra_params.put("btn_add_attention", imageView);
			extra_params.put("position", position);
			request.sendRequest(
					1,
					url,
					true, params, extra_params);
		}
	}

	// 网络请求的回调
	@Override
	public void onSuccess(Object result, String url,
			Map<String, Object> params) {
		String content="";
		// The checks use contains, so the first matching branch wins; praise and unpraise share
		// one branch and choose their toast text by which URL matched.
		if(url.contains(AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL)|| url.contains(AppConfig.PRAISE_BATCH_TOPIC_UNPRAISE_URL)){
			content=url.contains(AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL)?context.getResources().getString(R.string.praise_success):
				context.getResources().getString(R.string.praise_fail);
			// Only praise replies notify the handler: arg1 carries 10011 and arg2 the row position
			// read from the "position" entry of params, which must be an Integer.
			Message msg=new Message();
			msg.arg1=10011;
			Log.d(TAG,"----------22----------------map2.get(position)==="+params.get("position"));
			msg.arg2=(Integer)params.get("position");
			handler.sendMessage(msg);
		}else if(url.contains(AppConfig.USER_BATCH_LOOP_URL)){
			content=context.getResources().getString(R.string.loop_success);
		}else if(url.contains(AppConfig.USER_BATCH_UNLOOP_URL)){
			content=context.getResources().getString(R.string.loop_fail);
		}
		// A URL that matches none of the branches shows a toast with empty text.
		ToastUtils.showToast(context, content, Toast.LENGTH_SHORT);
	}

	@Override
	public void onFailure(Object result, String url,
			Map<String, Object> params) {
		if(!url.contains(AppConfig.PRAISE_BATCH_TOPIC_PRAISE_URL)&& !url.contains(AppConfig.PRAISE_BATCH_TOPIC_UNPRAISE_URL)&& !url.contains(AppConfig.USER_BATCH_LOOP_URL)){
			url.contains(AppConfig.USER_BATCH_UNLOOP_URL);
		}
	}

	@Override
	public boolean onNeedLogin(int method, Object loginRequired, String url,
			Map<String, String> params, Map<String, Object> extras) {
		return false;
	}
}
