/*
 * Shows one community topic. It takes the Topic passed in the launching intent and fetches the
 * topic's full detail each time the screen resumes. The response is flattened into one mixed list
 * that TopicDetailsListAdapter renders: the Topic itself, its content segments as TopicItem
 * objects, a joined string of praiser avatars, and then Post replies. Pulling up from the end of
 * the list requests further posts, and the send button posts a comment. Every request goes through
 * BaseRequestHelper, and its onSuccess and onFailure callbacks are routed by matching the request
 * URL against the three endpoint constants.
 */
package com.jalnevo.xiaoxi.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Post;
import com.jalnevo.xiaoxi.bean.Praise;
import com.jalnevo.xiaoxi.bean.Session;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.community.adapter.TopicDetailsListAdapter;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.ui.view.ShareDialog;
import com.jalnevo.xiaoxi.util.BitmapUtils;
import com.jalnevo.xiaoxi.util.ButtonCountDownTimer;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailsActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
	
	static String logTag = "TopicDetailsActivity";

	Context context;

	/**
	 * Constructed with this activity and handed to both the list adapter and the share dialog.
	 */
	Handler handler = new TopicDetailsHandler(this);

	TopicDetailsListAdapter adapter;

	BaseRequestHelper requestManager;

	private ImageButton backButton;

	private PullToRefreshListView listView;

	private Topic topic;

	/**
	 * Goes into every request URL; it is -1 when the topic id string is empty.
	 */
	int topicId = -1;
	int sourceType = AppConfig.typeReader;

	/**
	 * Position of the current user among the praise_info entries, set by parseTopicDetail, and
	 * used by refreshPraiseItem as the avatar slot to show or hide.
	 */
	private int praisedIndex = -1;
	/**
	 * Number of praise entries in the last detail response.
	 */
	private int praiseCount = 0;
	EditText commentInput;
	Button sendButton;
	ImageButton shareButton;
	String userId = "";
	String avatar = "";

	/**
	 * A raw list of mixed element types (Topic, TopicItem, String, Post) that is shared by
	 * reference with the adapter; code tells the types apart with getClass() comparisons.
	 */
	ArrayList topicItems;

	Bitmap coverBitmap = null;

	ButtonCountDownTimer sendTimer;

	private final UMSocialService shareController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	LinearLayout topicPostLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);

		this.context = this;

		requestManager = new BaseRequestHelper(context, this);

		// The "TOPIC" extra must be present. A topic id of "12" gives 12, an empty one gives -1,
		// and a non-numeric id makes parseInt throw.
		topic = (Topic) getIntent().getSerializableExtra("TOPIC");
		topicId = topic.getTopic_id().equals("") ? -1: Integer.parseInt(topic.getTopic_id());
		sourceType = getIntent().getIntExtra(AppConfig.TOPIC_SOURCE_TYPE, AppConfig.typeReader);
		initViews();
		
		// Created before the adapter so that the adapter and this activity hold the same list
		// instance, which onResume later clears and refills.
		if(topicItems==null){
			topicItems = new ArrayList();	
		}
		
		adapter = new TopicDetailsListAdapter(topicItems,
				context, topic,  handler);
		listView.setAdapter(adapter);

		// The stored user id lets parseTopicDetail find the user's own praise, and the avatar is
		// what refreshPraiseItem displays.
		User user = (User) ObjectStorage.readObject(context, "com.jalnevo.xiaoxi.user",User.class);
		if (user != null) {
			userId = user.getUser_id();
			Log.d(logTag, "userID:" + userId + ",avatar:" + avatar);
			avatar = user.getAvatar();
		}
		loadCover();
	}

	

	/**
	 * Loads the cover synchronously through ImageLoader and resizes it to 200x200 when
	 * BitmapUtils.getSize reports more than 30*1024 = 30720. It runs only when coverBitmap is
	 * already non-null, and any exception leaves the field unchanged.
	 */
	private void loadCover() {
		if (coverBitmap != null) {
			try {
				coverBitmap = ImageLoader.getInstance().loadImageSync(
						topic.getCover());
				
				if(BitmapUtils.getSize(coverBitmap)>30*1024){
					coverBitmap = BitmapUtils.resizeBitmap(coverBitmap, 200, 200);
				}
				Log.d(logTag, "coverBitmap.size()=" + BitmapUtils.getSize(coverBitmap));
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		// Clearing before the reload makes the detail response rebuild the list from scratch, so
		// returning to this screen does not repeat entries.
		topicItems.clear();
		adapter.notifyDataSetChanged();
		
		loadTopicDetail();
		super.onResume();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.plist_post_detail);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.btn_send_post);
		sendButton.setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.edt_post_content);

		// Only a pull at the bottom of the list fires the refresh listener; loadMorePosts and the
		// callbacks end that refresh with onRefreshComplete.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView.setShowIndicator(false);
		topicPostLayout  = (LinearLayout)findViewById(R.id.lil_topic_post);
		
		topicPostLayout.setVisibility(View.VISIBLE);
		
		listView.setOnRefreshListener(new TopicDetailsRefreshListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		
		case R.id.btn_share: {				
			// The exact class comparison keeps only TopicItem entries, leaving out the Topic, the
			// praise string and the Posts.
			ArrayList<TopicItem> shareItems = new ArrayList();
			for(int i = 0; i < topicItems.size(); i++){
				if(topicItems.get(i).getClass() == TopicItem.class){
					shareItems.add((TopicItem)topicItems.get(i));
				}					
			}	
			
			Bitmap shareIcon = null;
			try {
				shareIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_launcher);

			} catch (Exception e) {

			}

			// The share link appends the topic id to the page path, so topic 12 gives BASE_URL +
			// "topicPage/view?topicId=12".
			ShareDialog shareDialog = new ShareDialog(context, handler, sourceType, topicId, shareItems, topic,
					topic.getSubject(), "和大家一起玩18+吧！ ",
					getString(R.string.share_weibo_skin), shareIcon,
					AppConfig.BASE_URL + "topicPage/view?topicId="+topicId);
			
			// The title feature is requested before show, and the dialog's window is anchored to
			// the bottom centre.
			shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = shareDialog.getWindow();
			window.getAttributes();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			shareDialog.show();
			break;
		}
		case R.id.btn_send_post:
			sendComment();
			// The button is disabled and the timer is started even when sendComment has rejected
			// an empty comment; ButtonCountDownTimer is given the button and 1000 ms for both
			// durations.
			sendTimer = new ButtonCountDownTimer(this,1000,1000,sendButton);
			sendButton.setClickable(false);
			sendTimer.start();
			break;
		}
	}

	/**
	 * 刷新点赞bar
	 */
	public void refreshPraiseItem(int index) {
		// The index is an adapter position. Only rows that are on screen are updated, because
		// child views are numbered from the first visible position: with first=3 and last=8, index
		// 5 is child 2.
		ListView refreshableView = listView.getRefreshableView();
		
		int last = refreshableView.getLastVisiblePosition();

		int first = refreshableView.getFirstVisiblePosition();

		refreshableView.getChildAt(index - first);

		if (index >= first && index <= last) {
			int position = index - first;
			TopicDetailsListAdapter.ViewHolder holder = (TopicDetailsListAdapter.ViewHolder) refreshableView
					.getChildAt(position).getTag();

			// When is_praise is "1", the user's avatar is shown in slot praisedIndex. If the user
			// was not among the praisers, the slot becomes praiseCount, the one after the existing
			// avatars, but only while praiseCount is at most 5: with 3 praisers the avatar goes to
			// slot 3. The else branch hides the same slot.
			if (topic.getIs_praise().equals("1")) {
				// topic点赞

				// 在第几个位置添加头像
				if (praisedIndex > -1) {
					adapter.getImageView(praisedIndex, holder).setVisibility(
							View.VISIBLE);

					ImageLoader.getInstance().displayImage(avatar,
							adapter.getImageView(praisedIndex, holder));

				} else {
					if (praiseCount <= 5) {
						praisedIndex = praiseCount;
						
						adapter.getImageView(praisedIndex, holder)
								.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().displayImage(avatar,
								adapter.getImageView(praisedIndex, holder));
					}
				}
			} else {
				// 去掉topic点赞
				if (praisedIndex > -1) {
					adapter.getImageView(praisedIndex, holder).setVisibility(
							View.GONE);
				} else {
					if (praiseCount <= 5) {
						praisedIndex = praiseCount;
						adapter.getImageView(praisedIndex, holder)
								.setVisibility(View.GONE);
						
					}
				}
			}
		}
	}

	/***
	 * 话题总数据
	 * 
	 * @param response
	 */
	public void parseTopicDetail(JSONObject response) {

		Log.d(logTag, response.toString());
		
		try {
			// The sections are appended in a fixed order, so the list becomes the Topic, its
			// TopicItem segments, the praise string and then the Posts.
			if (!response.isNull("topic")) {
				JSONObject jsonTopic = response
						.getJSONObject("topic");
				topic = JSON.parseObject(jsonTopic.toString(),
						Topic.class);
				adapter.setTopic(topic);
				
				topicItems.add(topic);
				//加载封面bitmap
				loadCover();

				String contents = topic.getContent();

				// Content is split by separatorB into segments, and each segment by separatorA
				// into text and URL; both splits take the separators as regular expressions. For
				// example, "t1<A>u1<B>t2" gives TopicItem(t1, u1) and then TopicItem(t2, ""). A
				// last segment that starts with separatorA has no text, and the break drops it.
				String[] array = contents.split(AppConfig.separatorB);

				for (int i = 0; i < array.length; i++) {

					String str = array[i];

					// 每一段内容可能为：文字：图片url

					TopicItem item = new TopicItem();
					String[] parts = str.split(AppConfig.separatorA);
					// 最后一行
					if (i == array.length - 1) {
						if (str.indexOf(AppConfig.separatorA) == 0) {
							// 是图片url
							break;
						} else {
							// 是文字结尾
							item.setContent(parts[0]);
							item.setUrl("");
						}
					} else {
						item.setContent(parts[0]);
						item.setUrl(parts.length > 1 ? parts[1] : "");
					}
					topicItems.add(item);
				}
			}
			if (!response.isNull("praise_info")) {
				JSONArray jsonPraiseList = response
						.getJSONArray("praise_info");
				StringBuffer sb = new StringBuffer();
				
				// All praiser avatars are joined with separatorB into a single String entry. With
				// 3 praisers where the user is the second, praiseCount is 3 and praisedIndex is 1.
				praiseCount = jsonPraiseList.length();

				for (int i = 0; i < jsonPraiseList.length(); i++) {
					if (sb.length() > 0) {
						sb.append(AppConfig.separatorB);
					}
					Praise praise = JSON.parseObject(
							((JSONObject) jsonPraiseList.opt(i)).toString(),
							Praise.class);
					
					if(praise.getUser_id().equals(userId)){
						praisedIndex = i;
						Log.d(logTag, "已经点赞-----------"+praisedIndex);
					}
					sb.append(praise.getAvatar());
				}
				topicItems.add(sb.toString());
			}

			if (!response.isNull("postList")) {
				JSONArray items = response.getJSONArray("postList");
				for (int i = 0; i < items.length(); i++) {
					Post post = JSON.parseObject(((JSONObject) items.opt(i))
							.toString(), Post.class);
					topicItems.add(post);
				}
			}
			
			// The catch below swallows any exception, so on a parse failure the list keeps
			// whatever was added before the failure.
			adapter.notifyDataSetChanged();
			
		} catch (Exception e) {
		}
	}

	/**
	 * 追加pots
	 * 
	 * @param posts
	 */
	private void appendPosts(JSONArray posts) {
		for (int i = 0; i < posts.length(); i++) {
			Post post = JSON.parseObject(((JSONObject) posts.opt(i))
					.toString(), Post.class);
			topicItems.add(post);
		}
		// The adapter is notified only when at least one post arrived.
		if (posts.length() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	final void loadMorePosts() {
		// refreshFlag=2 asks for posts after a key. The key is the last item's post id, and it is
		// sent only when the last item is a Post; after a praise string or a TopicItem the URL has
		// no refreshKeyId.
		String url = AppConfig.POST_LIST_URL + "?topicId="
				+ topicId + "&refreshFlag=2";
		if(topicItems!=null && topicItems.size() > 0){
			if (topicItems.get(topicItems.size() - 1).getClass() == Post.class) {
				Post lastItem = (Post) topicItems.get(topicItems.size() - 1);
				url = url + "&refreshKeyId=" + lastItem.getPost_id();
			}
			if (!NetworkUtils.isNetworkAvailable(context)) {
				listView.onRefreshComplete();
				Toast.makeText(context, "没有联网。。。", Toast.LENGTH_SHORT).show();
			} else {
				
				requestManager.sendRequest(0, url,
						true, null, null);
			}
		} else {
			// With an empty list no request is made and the pending pull is simply ended.
			listView.onRefreshComplete();
		}
		
	}

	private void sendComment() {
		String comment = commentInput.getText().toString().trim();

		if (comment.equals("")) {
			Toast.makeText(context, "评论不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			String url = AppConfig.POST_CREATE_URL;
			Map<String, String> params = new HashMap<String, String>();

			// The session id comes from the static AppConfig field rather than the stored Session
			// object, and circle_id is always "1".
			params.put("sessionId", AppConfig.sessionId);
			params.put("topic_id", Integer.toString(topicId));
			params.put("circle_id", "1");
			params.put("content", comment);

			// 开始发送。。。
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, "没有联网。。。", Toast.LENGTH_SHORT).show();
			} else {
				requestManager.sendRequest(1, url,
						true, params, null);
			}
		}
	}

	/**
	 * 内页总数据加载
	 */
	private void loadTopicDetail() {
		Session session = (Session) ObjectStorage.readObject(this,
				"com.jalnevo.xiaoxi.session", Session.class);
		String url = "";
		// The stored session id is included when a session exists; otherwise only the topicId is
		// sent.
		if (session != null) {// 考虑状态
			url = AppConfig.TOPIC_VIEW_URL
					+ "?sessionId=" + session.getSession_id() + "&topicId="
					+ topicId;
		} else {
			url = AppConfig.TOPIC_VIEW_URL
					+ "?topicId=" + topicId;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			listView.onRefreshComplete();
			Toast.makeText(context, "没有联网。。。", Toast.LENGTH_SHORT).show();
		} else {
			requestManager.sendRequest(0, url, true,
					null, null);
		}
	}

	@Override
	public void onSuccess(Object object, String url, Map<String, Object> params) {
		try {
			Log.d(logTag, "-------------------");
			// Responses are routed by the endpoint constant that the request URL contains, checked
			// in this order, and the first match wins. A JSON parse error closes the activity.
			if (url.contains(AppConfig.TOPIC_VIEW_URL)) {// 话题详情
				JSONObject response = new JSONObject(object.toString());

				parseTopicDetail(response);
				
			} else if (url.contains(AppConfig.POST_LIST_URL)) {// 话题下的回帖
				listView.onRefreshComplete();
				if (!StringUtils.isEmpty(object.toString())) {
					JSONArray posts = new JSONArray(object.toString());
					appendPosts(posts);
				}
			} else if (url.contains(AppConfig.POST_CREATE_URL)) {// 发帖
				// A successful comment clears the input, but the list is not reloaded here.
				commentInput.setText("");
				ToastUtils.showToast(context, "评论发表成功！",
						Toast.LENGTH_SHORT);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onFailure(Object object, String url, Map<String, Object> params) {
		// A failed load-more only ends the pull, a failed detail load closes the screen, and other
		// failures are ignored.
		if (url.contains(AppConfig.POST_LIST_URL)) {// 话题下的回帖
			listView.onRefreshComplete();
		} else if (url.contains(AppConfig.TOPIC_VIEW_URL)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = shareController.getConfig().getSsoHandler(
				requestCode);
		// getSsoHandler returns null when no handler is registered for this requestCode, so
		// unrelated results are skipped.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
