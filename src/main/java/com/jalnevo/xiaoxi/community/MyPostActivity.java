/*
 * Shows a list of posts fetched with the session id in a pull-to-refresh list. Every onResume
 * calls loadPosts(true), which requests the first page; a call with refresh false adds the last
 * post's id as refreshKeyId to fetch the next page. onSuccess tells the two apart by the request
 * URL: a first-page reply clears postList before the parsed posts are appended. updateEmptyView
 * and showNoNetwork switch between the list, the no-data layout and the no-network layout, and the
 * retry button reloads the first page.
 */
package com.jalnevo.xiaoxi.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Post;
import com.jalnevo.xiaoxi.community.adapter.MyPostListAdapter;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;

import java.util.ArrayList;
import java.util.Map;

public class MyPostActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RequestCallback {
	private static String TAG = MyPostActivity.class.getSimpleName();
	private ImageButton backButton;
	private PullToRefreshListView listView;
	ImageView headerImage;

	MyPostListAdapter adapter;
	ArrayList<Post> postList;

	Context context;

	BaseRequestHelper requestHelper;
	TextView emptyText;

	LinearLayout noNetworkLayout;
	Button retryButton;

	LinearLayout noDataLayout;
	
	/**
	 * Passed to MyPostListAdapter so list rows can post messages back to this activity.
	 */
	Handler handler = new MyPostHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypost);
		context = this;
		postList = new ArrayList<Post>();
		requestHelper = new BaseRequestHelper(context, this);
		initViews();
		headerImage = (ImageView) findViewById(R.id.img_bg_null);
		headerImage.setImageResource(R.drawable.bg_post_null);
		
		adapter = new MyPostListAdapter(postList, context, handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPosts(true);
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.plist_mypost);
		emptyText = (TextView) findViewById(R.id.tv_talk);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// Only pulling up from the end of the list fires the refresh listener; the first page
		// comes from onResume and the retry button.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(new MyPostRefreshListener(this));

		noNetworkLayout = (LinearLayout) findViewById(R.id.lil_nonetwork);
		noDataLayout = (LinearLayout) findViewById(R.id.lil_nonetdata);
		retryButton = (Button) findViewById(R.id.btn_nonetwork);
		retryButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_nonetwork:
			loadPosts(true);
			break;
		default:
			break;
		}
	}

	final void loadPosts(boolean refresh) {
		String url = AppConfig.POST_MYLIST_URL + "?sessionId=" + AppConfig.sessionId;
		// Example: with 20 posts loaded and refresh false, the URL gains &refreshKeyId= with the
		// id of post 20; with refresh true or an empty list the plain first-page URL is sent.
		if (!refresh && this.postList != null && this.postList.size() > 0) {
			url += "&refreshKeyId=" + postList.get(this.postList.size() - 1).getPost_id();
		}
		Log.d(TAG, "url=" + url);
		requestHelper.sendRequest(0, url, true, null, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onSuccess(Object object, String requestUrl,Map<String, Object> extras) {
		String result = object.toString();
		showNoNetwork(false);
		try {
			// Compared with the same string loadPosts builds for a first page, so only first-page
			// replies clear the list and paged replies are appended. If AppConfig.sessionId
			// changes between request and reply the strings differ and nothing is cleared.
			if (requestUrl.equals(AppConfig.POST_MYLIST_URL + "?sessionId=" + AppConfig.sessionId)) {
				if (this.postList != null) {
					this.postList.clear();
					updateEmptyView();
				}
			}
			// A reply that fails to parse lands in the empty catch, leaving postList as it was at
			// that point, possibly already cleared.
			ArrayList<Post> list = (ArrayList<Post>) JSON.parseArray(result, Post.class);
			Log.d(TAG, "1---list.size():" + this.postList.size());
			this.postList.addAll(list);
			Log.d(TAG, "2---list.size():" + this.postList.size());
			adapter.notifyDataSetChanged();
			updateEmptyView();
		} catch (Exception ex) {

		} finally {
			// Runs after success and after any exception, so the pull indicator always stops.
			listView.onRefreshComplete();
		}
	}

	final void updateEmptyView() {
		// Decided by postList alone: null or empty hides the list and shows the no-data layout
		// with the tv_talk_post text.
		if (postList == null || postList.size() == 0) {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.tv_talk_post);
		} else {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailure(Object object, String requestUrl,Map<String, Object> extras) {
		listView.onRefreshComplete();
		showNoNetwork(true);
	}

	private void showNoNetwork(boolean showNoNet) {
		if (showNoNet) {
			// The no-network layout replaces the list only when there is nothing to show, so
			// already loaded posts stay visible after a failure.
			if (this.postList == null || (this.postList != null && postList.size() == 0)) {
				listView.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// In onSuccess this makes the list visible first; updateEmptyView may hide it again
			// afterwards.
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
		}
	}

}
