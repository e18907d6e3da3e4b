/*
 * Handler for MyTopicListActivity: 0 redraws the list and stops the spinner, 1 only stops it, 2
 * marks the end of the list, and 3 refreshes one row's praise count.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Handler;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * @description 话题列表消息处理
 * 
 */
class TopicListHandler extends Handler {

	final MyTopicListActivity activity;

	TopicListHandler(MyTopicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.adapter.notifyDataSetChanged();
			activity.listView.onRefreshComplete();
			break;
		case 1:
			activity.listView.onRefreshComplete();
			break;
		case 2:
			// 显示列表底部视图并停止上拉加载
			activity.listView.getRefreshableView().addFooterView(activity.footerView);
			activity.listView.onRefreshComplete();
			// MANUAL_REFRESH_ONLY keeps pull-up loading off until onResume sets PULL_FROM_END
			// again.
			activity.listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			break;
		case 3:
			// arg1 is the data index and the list position is one more, e.g. arg1 2 refreshes
			// position 3.
			int position = msg.arg1 + 1;
			activity.refreshPraiseCount(position);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
