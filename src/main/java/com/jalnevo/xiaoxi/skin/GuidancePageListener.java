/*
 * Calls the guidance activity's goToLogin on every page change the pager reports, whichever page
 * it is.
 */
package com.jalnevo.xiaoxi.skin;

import com.jalnevo.xiaoxi.ui.view.YViewPager;

class GuidancePageListener implements YViewPager.PageChangeListener {

	final GuidanceActivity activity;

	GuidancePageListener(GuidanceActivity guidanceActivity) {
		this.activity = guidanceActivity;
	}

	@Override
	public void onPageChanged() {
		activity.goToLogin();
	}

}
