/*
 * Shows the signed-in user's favorite topics in a pull-up-to-load list. onResume empties the list
 * and requests the first page, FavoriteRefreshListener asks for further pages, and each request
 * ends in onSuccess or onFailure. Those merge parsed topics into the shared topics list and post
 * to FavoriteHandler, which redraws and stops the spinner. refreshFromStart decides whether a
 * response replaces or extends the list, and adapter item messages go to FavoriteItemHandler.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.skin.fragment.adapter.CircleDetailListAdapter;
import com.jalnevo.xiaoxi.skin.fragment.adapter.CircleDetailListAdapter.CircleDetailViewHolder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 *
 */
public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	private static final String listUrl = AppConfig.BASE_URL + "favorite/list";
	private Handler handler = new FavoriteHandler(this);

	PullToRefreshListView listView;
	private ImageButton backButton;
	// 页面控件标题
	private TextView titleView;
	// 页面控件分析
	private ImageButton analysisButton;
	// 无网络时显示
	LinearLayout networkErrorLayout;
	// 无数据时显示
	LinearLayout noDataLayout;
	// 重新加载
	Button retryButton;
	// 空列表显示
	ImageView emptyImage;
	// 收藏列表数据
	ArrayList<Topic> topics;
	// 帖子列表适配器
	CircleDetailListAdapter adapter;
	// 网络请求
	BaseRequestHelper requester;
	// 刷新之后清空集合数据
	protected boolean refreshFromStart = true;
	// 收藏列表子项单击回调
	Handler itemHandler = new FavoriteItemHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytopic);
		requester = new BaseRequestHelper(this, this);
		initViews();
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Emptying and redrawing before the reload keeps old rows off screen while the first page
		// is fetched.
		if (topics.size() > 0) {
			topics.clear();
			adapter.notifyDataSetChanged();
		}
		// refreshFromStart is not reset here; since the list was just emptied, appending the first
		// page gives the same result as replacing.
		loadFavorites(true);
	}

	/**
	 * 加载收藏帖子列表
	 * 
	 * @param refresh
	 */
	void loadFavorites(Boolean refresh) {
		// With refresh or an empty list only the session is sent; otherwise beginTopicId is the
		// last loaded topic's id, e.g. beginTopicId=20 when the last topic has id 20.
		String url = refresh ? listUrl + "?sessionId=" + AppConfig.sessionId : topics.size() > 0 ? listUrl + "?sessionId=" + AppConfig.sessionId
				+ "&beginTopicId=" + topics.get(topics.size() - 1).getTopic_id() : listUrl + "?sessionId=" + AppConfig.sessionId;
		// The reply returns through this activity's RequestCallback methods, onSuccess or
		// onFailure.
		requester.sendRequest(0, url, true, null, null);
	}

	/**
	 * 刷新帖子点赞状态
	 * 
	 * @param position
	 */
	public void refreshPraiseCount(int position) {
		ListView list = listView.getRefreshableView();
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		int firstVisiblePosition = list.getFirstVisiblePosition();
		int lastVisiblePosition = list.getLastVisiblePosition();
		// Only rows currently on screen have child views, so rows outside this range are skipped.
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			// Children are counted from the first visible position, e.g. position 7 with first
			// visible 5 is child 2.
			int childIndex = position - firstVisiblePosition;
			View view = list.getChildAt(childIndex);
			CircleDetailViewHolder holder = (CircleDetailViewHolder) view.getTag();
			// 刷新指定列表子项点赞数量
			int praiseCount = topics.get(position - 1).getPraises();
			holder.praisesText.setText(Integer.toString(praiseCount));
		}
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.plist_post);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		analysisButton = (ImageButton) findViewById(R.id.btn_analysis);
		networkErrorLayout = (LinearLayout) findViewById(R.id.lil_nonetwork);
		noDataLayout = (LinearLayout) findViewById(R.id.lil_nonetdata);
		retryButton = (Button) findViewById(R.id.btn_nonetwork);
		retryButton.setOnClickListener(this);
		emptyImage = (ImageView) findViewById(R.id.img_bg_null);
		emptyImage.setImageResource(R.drawable.bg_college_null);
		// topics is created here and handed to the adapter; onResume and onSuccess later change it
		// and then notify the adapter.
		topics = new ArrayList<Topic>();
		if (topics != null) {
			adapter = new CircleDetailListAdapter(topics, this, itemHandler);
			listView.setAdapter(adapter);
		}
		// 设置上拉刷新模式
		listView.setMode(Mode.PULL_FROM_END);
		// 设置上下拉图标
		listView.setShowIndicator(false);
		// 设置列表刷新监听
		listView.setOnRefreshListener(new FavoriteRefreshListener(this));
	}

	/**
	 * 初始化页面标题
	 */
	private void initTitle() {
		titleView.setText(R.string.my_collection);
		analysisButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_nonetwork:
			loadFavorites(true);
			break;
		}
	}

	/**
	 * 设置页面显示
	 * 
	 * @param visible
	 */
	private void setContentVisible(boolean visible) {
		// true comes from onFailure: the error layout replaces the list only when nothing is
		// loaded, so a failed page load keeps existing rows; false comes from onSuccess and
		// restores the list, hiding both state layouts.
		if (visible) {
			if (topics == null || topics.size() == 0) {
				listView.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			networkErrorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示空数据状态
	 */
	private void showNoDataState() {
		// Acts only when nothing is loaded, so an empty later page leaves the list visible.
		if (topics == null || topics.size() == 0) {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> parameters) {
		String result = data.toString();
		// The list is shown before parsing, so an empty first result can hide it again through
		// showNoDataState.
		setContentVisible(false);
		try {
			JSONObject json = new JSONObject(result);
			// The topics field is parsed as an array of Topic; a JSONException skips the merge but
			// still reaches message 0 below.
			ArrayList<Topic> temp = (ArrayList<Topic>) JSON.parseArray(json.getString("topics"), Topic.class);
			if (temp.size() > 0) {
				// A reply to a pull-down replaces the list once, then the flag is cleared so later
				// pages append.
				if (refreshFromStart) {
					topics.clear();
					topics.addAll(temp);
					refreshFromStart = false;
				} else {
					topics.addAll(temp);
				}
			} else {
				showNoDataState();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException, so the spinner stops in that case too.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onFailure(Object data, String url, Map<String, Object> parameters) {
		// Stops the spinner without redrawing, so loaded rows stay as they were.
		handler.sendEmptyMessage(1);
		setContentVisible(true);
	}
}
