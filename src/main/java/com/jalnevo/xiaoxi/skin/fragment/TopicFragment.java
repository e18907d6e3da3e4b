/*
 * Shows a pull-to-refresh list of community topics with two feeds, chosen by currentLevel (11002
 * or 11001), each fetched from its own URL through requestManager. loadTopics builds each request
 * and onSuccess fills or replaces the shared topics list, using the refreshFlag carried in params
 * to tell a top refresh (1) from a load-more (2). TopicRefreshListener drives pulls and
 * TopicMessageHandler applies adapter events and delayed mode changes, both working directly on
 * listView, topics, adapter, handler and currentLevel.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.base.FragmentBase;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.community.PubliserTopicActivity;
import com.jalnevo.xiaoxi.skin.fragment.adapter.CircleDetailListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopicFragment extends FragmentBase implements View.OnClickListener {
	static String LOG_TAG = "TopicFragment";
	private LinearLayout nullDataLayout;
	private LinearLayout noNetworkLayout;
	private Button noNetworkButton;
	TextView talkText;
	private View rootView;
	TextView loopTitle;
	TextView newTitle;
	ImageView nullBackground;
	ImageButton analysisButton;
	// 话题列表
	PullToRefreshListView listView;
	CircleDetailListAdapter adapter;
	// 数据项
	ArrayList<Topic> topics;
	// 没有更多数据时的页脚
	private View footerView;
	int pageIndex = 0;
	int currentLevel = 11002;// 11002=推荐，11001=关注
	/**
	 * Passed to the adapter, so list rows can post messages that TopicMessageHandler applies to
	 * this fragment's fields.
	 */
	Handler handler = new TopicMessageHandler(this);

	public TopicFragment() {
		Log.i(LOG_TAG, ":SetFragment()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_topic, null);
		footerView = inflater.inflate(R.layout.footerview_page, null);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.plists_post);
		nullDataLayout = (LinearLayout) rootView
				.findViewById(R.id.lil_nonetdata);
		talkText = (TextView) rootView.findViewById(R.id.tv_talk);
		nullBackground = (ImageView) rootView.findViewById(R.id.img_bg_null);
		nullBackground.setImageResource(R.drawable.bg_loop_null);
		listView.setShowIndicator(false);
		topics = new ArrayList<Topic>();
		// topics is handed to the adapter here and afterwards only changed in place (clear,
		// addAll, remove) followed by notifyDataSetChanged, never reassigned.
		adapter = new CircleDetailListAdapter(topics, getActivity(), handler);
		listView.setAdapter(adapter);
		talkText.setText(R.string.tv_loop_topic);
		// BOTH allows pull-down refresh and pull-up load-more; message 10016 narrows it to
		// PULL_FROM_START once a load-more returns nothing.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new TopicRefreshListener(this));
		// ---------------无网络-----------
		noNetworkLayout = (LinearLayout) rootView
				.findViewById(R.id.lil_nonetwork);
		noNetworkButton = (Button) rootView.findViewById(R.id.btn_nonetwork);
		noNetworkButton.setOnClickListener(this);
		// -----------------头部----------------
		loopTitle = (TextView) rootView.findViewById(R.id.tv_loop_title);
		newTitle = (TextView) rootView.findViewById(R.id.tv_new_title);
		analysisButton = (ImageButton) rootView.findViewById(R.id.btn_analysis);
		loopTitle.setOnClickListener(this);
		newTitle.setOnClickListener(this);
		analysisButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume recolours the two titles for the current feed and reloads that feed from the
		// top with no refreshKeyId.
		if (currentLevel == 11002) {
			newTitle.setTextColor(getResources().getColor(R.color.white));
			loopTitle.setTextColor(getResources().getColor(
					R.color.color_text_tilte_3));
		} else {
			newTitle.setTextColor(getResources().getColor(
					R.color.color_text_tilte_3));
			loopTitle.setTextColor(getResources().getColor(R.color.white));
		}
		loadTopics(currentLevel, 1, false);
	}

	/**
	 * type 1 asks for newer topics and type 2 for older ones; fromPull adds refreshKeyId, the
	 * first topic's id for 1 or the last one's for 2, but only when topics is non-empty, so a
	 * first load sends no key.
	 */
	void loadTopics(int level, int type, boolean fromPull) {
		String baseUrl;
		if (level == 11002) {
			baseUrl = AppConfig.TOPIC_LIST_URL;
			// Only the 11002 feed hides the empty layout up front; the 11001 feed decides on it
			// after its response.
			showEmptyState(false);
		} else {
			baseUrl = AppConfig.TOPIC_LOOP_LIST_URL;
		}
		String url = baseUrl + "?sessionId=" + AppConfig.sessionId + "&refreshFlag="
				+ type;
		// 下拉、上拉
		if (fromPull && topics != null && topics.size() > 0) {
			if (type == 1) {
				String first_topic_id = topics.get(0).getTopic_id();
				url = url + "&refreshKeyId=" + first_topic_id;
			} else {
				String last_topic_id = topics.get(topics.size() - 1)
						.getTopic_id();
				url = url + "&refreshKeyId=" + last_topic_id;
			}
		}
		Log.d(LOG_TAG, "--------LEVEL:" + currentLevel + ",refreshFlag:"
				+ type);
		Log.d(LOG_TAG, "url--" + url.replaceAll("sessionId=[^&]*", "sessionId=***"));
		Map<String, Object> params = new HashMap<String, Object>();
		// refreshFlag travels in params because onSuccess has no other record of which kind of
		// load the response answers.
		params.put("refreshFlag", type);
		requestManager.sendRequest(0, url, true, null, params);
	}

	// 加载数据成功，分为推荐，关注的
	@Override
	public void onSuccess(Object data, String url,
			Map<String, Object> params) {
		// A parse failure or missing key lands in the empty catch and leaves topics as they were;
		// the finally block still ends the pull animation.
		String response = data.toString();
		showNoNetworkState(false);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String topicStr = jsonObject.getString("topics");
			List<Topic> newTopics = JSON.parseArray(
					topicStr, Topic.class);
			int refreshFlag = (Integer) params.get("refreshFlag");
			// 下拉或者第一次加载
			if (newTopics != null) {
				// Example: a pull-down returning 3 topics clears the old list, removes the footer
				// and restores BOTH before they are added; one returning 0 leaves the current list
				// untouched.
				if (refreshFlag == 1) {
					// 不为空，则清空数据
					if (newTopics.size() > 0) {
						topics.clear();
						listView.getRefreshableView().removeFooterView(
								footerView);
						listView.setMode(Mode.BOTH);
					}
				} else {// 上拉
					// An empty load-more adds the no-more-data footer, and 1.5 seconds later
					// message 10016 turns off pull-up; TopicRefreshListener also checks this
					// footer to skip further requests.
					if (newTopics.size() == 0) {
						listView.getRefreshableView().addFooterView(footerView);
						Message message = new Message();
						message.arg1 = 10016;
						handler.sendMessageDelayed(message, 1500);
					}
				}
			}
			// 添加新的，即加载更多
			topics.addAll(newTopics);
			// The empty layout is shown only for the 11001 feed, recognised by its URL, when no
			// topics are held after merging.
			if (url.contains(AppConfig.TOPIC_LOOP_LIST_URL)) {
				if (topics.size() == 0) {
					showEmptyState(true);
				}

			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		} finally {
			listView.onRefreshComplete();
		}
	}

	void showEmptyState(boolean isEmpty) {
		if (isEmpty) {
			listView.setVisibility(View.GONE);
			nullDataLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			nullDataLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailure(Object data, String url, Map<String, Object> params) {
		listView.onRefreshComplete();
		// On failure a list that already has items stays visible; the no-network layout replaces
		// it only when nothing has been loaded yet.
		showNoNetworkState(true);
	}

	private void showNoNetworkState(boolean isNone) {
		if (isNone) {
			if (topics == null || topics.size() == 0) {
				listView.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.VISIBLE);
			}

		} else {
			listView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().finish();
			break;
		case R.id.btn_analysis:
			startActivity(new Intent(getActivity(), PubliserTopicActivity.class));
			break;
		case R.id.tv_new_title:// 推荐
			if (currentLevel != 11002) {
				newTitle.setTextColor(getResources().getColor(R.color.white));
				loopTitle.setTextColor(getResources().getColor(
						R.color.color_text_tilte_3));
				currentLevel = 11002;
				// topics is cleared before the reload because a refreshFlag 1 response with no
				// topics does not clear it, which would leave the other feed's items showing.
				topics.clear();// 需要清空
				// Removing the footer and restoring BOTH undo an earlier end-of-list state so the
				// new feed can load more.
				listView.getRefreshableView().removeFooterView(footerView);
				listView.setMode(Mode.BOTH);
				loadTopics(currentLevel, 1, false);
			}
			break;
		case R.id.tv_loop_title:// 关注
			if (currentLevel != 11001) {
				loopTitle.setTextColor(getResources().getColor(R.color.white));
				newTitle.setTextColor(getResources().getColor(
						R.color.color_text_tilte_3));
				currentLevel = 11001;
				listView.getRefreshableView().removeFooterView(footerView);
				listView.setMode(Mode.BOTH);
				topics.clear();
				loadTopics(currentLevel, 1, false);
			}
			break;
		case R.id.btn_nonetwork:// 重新加载
			loadTopics(currentLevel, 1, false);
			break;
		default:
			break;
		}
	}

	/**
	 * position is a list-view position one higher than the topics index; the handler adds 1 and
	 * topics.get subtracts it. Only a visible row is redrawn, through its child at position minus
	 * the first visible position. Example: topic index 4 arrives as 5; with rows 3 to 9 visible,
	 * child 2 gets the praise count of topics.get(4). Off-screen rows are left to the adapter.
	 */
	public void updatePraiseCount(int position) {
		Log.d(LOG_TAG, "----------22----------------position===" + position);
		ListView refreshableView = listView.getRefreshableView();
		int firstVisiblePosition = refreshableView.getFirstVisiblePosition();
		int lastVisiblePosition = refreshableView.getLastVisiblePosition();
		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition) {
			View itemView = refreshableView.getChildAt(position
					- firstVisiblePosition);
			CircleDetailListAdapter.CircleDetailViewHolder holder = (CircleDetailListAdapter.CircleDetailViewHolder) itemView
					.getTag();
			int praises = topics.get(position - 1).getPraises();
			holder.praisesText.setText(Integer.toString(praises));
		}

	}

	/**
	 * Called by the base class when the recommend tab is chosen; it acts only while the 11001 feed
	 * is showing, switching to 11002 and reloading from the top.
	 */
	@Override
	public void onRecommendSelected() {
		super.onRecommendSelected();
		Log.d(LOG_TAG, "-------------coming--------推荐");
		listView.onRefreshComplete();
		if (currentLevel == 11001) {
			newTitle.setTextColor(getResources().getColor(R.color.white));
			loopTitle.setTextColor(getResources().getColor(
					R.color.color_topic_untext));
			currentLevel = 11002;
			topics.clear();
			loadTopics(11002, 1, false);
		}

	}
}
