/*
 * Shows the user's own topics with the same load, page and merge flow as the favorites screen,
 * posting results to TopicListHandler. It adds an end-of-list state: when a later page comes back
 * empty while topics are loaded, the handler adds a footer row and turns pull-up loading off, and
 * onResume undoes both before reloading. The adapter is given the same handler, whose message 3
 * refreshes one row's praise count.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.jalnevo.xiaoxi.skin.fragment.adapter.MyTopicListAdapter;
import com.jalnevo.xiaoxi.skin.fragment.adapter.MyTopicListAdapter.TopicViewHolder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的话题
 *
 */
public class MyTopicListActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	private static final String listUrl = AppConfig.BASE_URL + "topic/mylist";
	/**
	 * Also handed to MyTopicListAdapter in initViews, so list and item messages share one handler.
	 */
	private Handler handler = new TopicListHandler(this);

	PullToRefreshListView listView;
	private ImageButton backButton;
	// 无数据时的提示文字
	private TextView emptyTextView;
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
	// 话题列表数据
	ArrayList<Topic> topics;
	// 帖子列表适配器
	MyTopicListAdapter adapter;
	// 网络请求
	BaseRequestHelper requester;
	// 刷新之后清空集合数据
	protected boolean refreshFromStart = true;
	// 列表底部视图
	View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytopic);
		// Inflated once with no parent and kept, so the same view can be added as a footer at the
		// end of the list and removed again on resume.
		footerView = LayoutInflater.from(this).inflate(R.layout.footerview_page, null);
		requester = new BaseRequestHelper(this, this);
		initViews();
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (topics.size() > 0) {
			topics.clear();
			adapter.notifyDataSetChanged();
		}
		// 重新加载首页时恢复上拉加载
		listView.getRefreshableView().removeFooterView(footerView);
		// Turns pull-up loading back on after message 2 switched it to MANUAL_REFRESH_ONLY.
		listView.setMode(Mode.PULL_FROM_END);
		loadTopics(true);
	}

	/**
	 * 加载我的话题列表
	 * 
	 * @param refresh
	 */
	void loadTopics(Boolean refresh) {
		// Same paging rule as favorites, but the last topic's id goes in refreshKeyId, e.g.
		// refreshKeyId=20 when the last loaded topic has id 20.
		String url = refresh ? listUrl + "?sessionId=" + AppConfig.sessionId : topics.size() > 0 ? listUrl + "?sessionId=" + AppConfig.sessionId
				+ "&refreshKeyId=" + topics.get(topics.size() - 1).getTopic_id() : listUrl + "?sessionId=" + AppConfig.sessionId;
		requester.sendRequest(0, url, true, null, null);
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
		emptyImage = (ImageView) findViewById(R.id.img_bg_null);
		networkErrorLayout = (LinearLayout) findViewById(R.id.lil_nonetwork);
		noDataLayout = (LinearLayout) findViewById(R.id.lil_nonetdata);
		retryButton = (Button) findViewById(R.id.btn_nonetwork);
		emptyTextView = (TextView) findViewById(R.id.tv_talk);
		retryButton.setOnClickListener(this);
		emptyImage.setImageResource(R.drawable.bg_topic_null);
		// Created before the adapter, which is handed this list; onResume and onSuccess change it
		// and then notify the adapter.
		topics = new ArrayList<Topic>();
		if (topics != null) {
			// 帖子列表适配器
			adapter = new MyTopicListAdapter(topics, this, handler);
			listView.setAdapter(adapter);
		}
		// 设置上拉刷新模式
		listView.setMode(Mode.PULL_FROM_END);
		// 设置上下拉图标
		listView.setShowIndicator(false);
		// 设置列表刷新监听
		listView.setOnRefreshListener(new MyTopicRefreshListener(this));
	}

	/**
	 * 初始化页面标题
	 */
	private void initTitle() {
		titleView.setText(R.string.my_topic);
		analysisButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_nonetwork:
			loadTopics(true);
			break;
		}
	}

	/**
	 * Updates the praise text of one visible row from topics; position is one past the data index,
	 * as TopicListHandler message 3 passes arg1 + 1, and off-screen rows are skipped.
	 */
	public void refreshPraiseCount(int position) {
		ListView list = listView.getRefreshableView();
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		int firstVisiblePosition = list.getFirstVisiblePosition();
		int lastVisiblePosition = list.getLastVisiblePosition();
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			// Children are counted from the first visible position, e.g. position 7 with first
			// visible 5 is child 2.
			int childIndex = position - firstVisiblePosition;
			View view = list.getChildAt(childIndex);
			TopicViewHolder holder = (TopicViewHolder) view.getTag();
			// 刷新指定列表子项点赞数量
			int praiseCount = topics.get(position - 1).getPraises();
			holder.praisesText.setText(Integer.toString(praiseCount));
		}
	}

	/**
	 * 显示空数据状态
	 */
	private void showNoDataState() {
		// Only with nothing loaded: hides the list and error layout, shows the empty layout and
		// sets its prompt from R.string.tv_send_post.
		if (topics == null || topics.size() == 0) {
			listView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(R.string.tv_send_post);
		}
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> parameters) {
		String result = data.toString();
		setContentVisible(false);
		try {
			JSONObject json = new JSONObject(result);
			// A JSONException here skips the merge and falls through to message 0.
			ArrayList<Topic> temp = (ArrayList<Topic>) JSON.parseArray(json.getString("topics"), Topic.class);
			if (temp.size() > 0) {
				if (refreshFromStart) {
					topics.clear();
					topics.addAll(temp);
					refreshFromStart = false;
				} else {
					topics.addAll(temp);
				}
			} else {
				// An empty page after earlier pages marks the end: message 2 adds the footer,
				// stops the spinner and disables pull-up, and the return skips message 0 as
				// nothing changed.
				if (topics.size() != 0) {
					handler.sendEmptyMessage(2);
					return;
				}
				// An empty first page shows the empty state instead.
				showNoDataState();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onFailure(Object data, String url, Map<String, Object> parameters) {
		// Stops the spinner; the error layout appears only when no topics are loaded.
		handler.sendEmptyMessage(1);
		setContentVisible(true);
	}

	/**
	 * 设置页面显示
	 * 
	 * @param visible
	 */
	private void setContentVisible(boolean visible) {
		// With nothing loaded only the error layout shows; the empty layout is hidden too.
		if (visible) {
			if (topics == null || topics.size() == 0) {
				listView.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			networkErrorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
		}
	}
}
