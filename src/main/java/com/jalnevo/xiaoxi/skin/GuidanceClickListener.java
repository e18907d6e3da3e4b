/*
 * Forwards a click from the guidance adapter to the guidance activity's goToLogin and keeps no
 * state of its own.
 */
package com.jalnevo.xiaoxi.skin;

import com.jalnevo.xiaoxi.community.adapter.GuidanceAdapter;

class GuidanceClickListener implements
		GuidanceAdapter.OnExperienceClickListener {

	final GuidanceActivity activity;

	GuidanceClickListener(GuidanceActivity guidanceActivity) {
		this.activity = guidanceActivity;
	}

	@Override
	public void onClick() {
		activity.goToLogin();
	}

}
