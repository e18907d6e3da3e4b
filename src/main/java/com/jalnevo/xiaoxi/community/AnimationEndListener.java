/*
 * Listener that replays a finished animation on the activity's animView by calling startAnimation
 * again; the repeat and start callbacks do nothing.
 */
package com.jalnevo.xiaoxi.community;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

	final DownloadUpdateActivity activity;

	AnimationEndListener(DownloadUpdateActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		// 升级过程中一直转动
		activity.animView.startAnimation(animation);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
