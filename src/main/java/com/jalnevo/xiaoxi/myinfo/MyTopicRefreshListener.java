/*
 * Sends pull-to-refresh gestures on the topic list to the activity's loadTopics, passing true for
 * a pull down and false for a pull up. Each handler stores the flag in refreshFromStart before the
 * call, so code that reads that field later sees the direction of the latest request.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyTopicRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final MyTopicListActivity activity;

    MyTopicRefreshListener(MyTopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        activity.refreshFromStart = true;
        activity.loadTopics(activity.refreshFromStart);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        activity.refreshFromStart = false;
        activity.loadTopics(activity.refreshFromStart);
    }
}
