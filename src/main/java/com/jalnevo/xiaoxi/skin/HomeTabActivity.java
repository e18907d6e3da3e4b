/*
 * Hosts the app's three-tab home screen, with one fragment per tab and an icon-and-title indicator
 * for each. onCreate reads the starting tab from the home_tab_index extra, defaulting to 0, before
 * building the tab host, so the host can select that tab once all tabs exist. Each tab change
 * recolours every indicator title: the selected one gets the main colour and the rest get black. A
 * skin-analysis fragment callback jumps to the second tab. Destroying the activity builds a
 * health-manager instance only to call disconnect on it, ignoring any exception.
 */
package com.jalnevo.xiaoxi.skin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.skin.fragment.SetFragment;
import com.jalnevo.xiaoxi.skin.fragment.SkinAnalysisFragment;
import com.jalnevo.xiaoxi.skin.fragment.TopicFragment;
import com.syretix.mirror.health.VB10HealthManager;

public class HomeTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener, SkinAnalysisFragment.OnTabSelectedListener {

	private String TAG = "HomeTabActivity";

	private HomeTabActivity activity;

	private FragmentTabHost tabHost;

	private LayoutInflater inflater;

	/**
	 * These three arrays are read together by index in initTabHost and createTabIndicator, so they
	 * must keep the same length and order; the loop runs to fragmentClasses.length and reads
	 * tabTitles and tabIconIds with the same index.
	 */
	private Class fragmentClasses[] = new Class[] { SkinAnalysisFragment.class,
			TopicFragment.class, SetFragment.class };

	private int[] tabIconIds = new int[] { R.xml.tab_skin_table_selector,
			R.xml.tab_messeage_selector, R.xml.tab_myinfo_selector };

	/**
	 * Each title is also used as its tab's id, which is what onTabChanged receives as tabId.
	 */
	private String[] tabTitles = new String[] { "肤质记录", "社区", "个人中心" };

	private int currentTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tab);
		activity = this;
		if (getIntent() != null) {
			currentTabIndex = getIntent().getIntExtra("home_tab_index", 0);
		}
		initViews();
	}

	private void initViews() {
		initInflater();
		initTabHost();
	}

	private void initInflater() {
		inflater = LayoutInflater.from(activity);
	}

	private void initTabHost() {

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; fragment content is placed in the realtabcontent view.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		for (int i = 0; i < fragmentClasses.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i])
					.setIndicator(createTabIndicator(i));
			tabHost.addTab(tabSpec, fragmentClasses[i], null);
			tabHost.setTag(i);
		}

		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.setOnTabChangedListener(activity);
		// The change listener is registered before this call, so a start index other than 0 fires
		// onTabChanged and recolours the titles. For example, with index 2 the first title turns
		// black and the third takes the main colour. With index 0 no change fires, and the colours
		// set in createTabIndicator stay.
		tabHost.setCurrentTab(currentTabIndex);

	}

	@SuppressLint("InflateParams")
	public View createTabIndicator(int index) {

		View view = inflater.inflate(R.layout.tab_view, null);
		((ImageView) view.findViewById(R.id.iv_icon))
				.setImageResource(tabIconIds[index]);
		((TextView) view.findViewById(R.id.tv_skin_table_title))
				.setText(tabTitles[index]);
		// Only the first indicator is built in the main colour, which matches the default starting
		// tab 0.
		if (index == 0) {
			((TextView) view.findViewById(R.id.tv_skin_table_title))
					.setTextColor(getResources().getColor(R.color.bg_main));
		} else {
			((TextView) view.findViewById(R.id.tv_skin_table_title))
					.setTextColor(getResources().getColor(R.color.black));
		}
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.i(TAG, "切换tab：" + tabId);
		currentTabIndex = tabHost.getCurrentTab();
		Log.i(TAG, "切换tab,currentTabIndex：" + currentTabIndex);
		updateTabTextColors();
	}
	
	private void updateTabTextColors() {
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View tabView=tabWidget.getChildAt(i);
			// The comparison is against the host's current tab rather than currentTabIndex,
			// although onTabChanged has just set the two to the same value.
			if (i == tabHost.getCurrentTab()) {
				((TextView) tabView.findViewById(R.id.tv_skin_table_title)).setTextColor(getResources().getColor(R.color.bg_main));
			} else {
				((TextView) tabView.findViewById(R.id.tv_skin_table_title)).setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VB10HealthManager mirror;
		try {
			mirror = new VB10HealthManager(HomeTabActivity.this);
			mirror.disconnect();
		} catch (Exception e) {
			// 断开设备时的异常忽略
		}
	}

	@Override
	public void onTabSelected(int position) {
		// The position argument is ignored, and the call always selects index 1, the tab titled
		// 社区.
		tabHost.setCurrentTab(1);
	}

}
