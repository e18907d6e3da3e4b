/*
 * Links the search animation to the scan screen. When the animation ends, the activity runs
 * updateUi(true); start and repeat only log a marker.
 */
package com.jalnevo.xiaoxi.skin;

import android.util.Log;
import android.view.animation.Animation;

class SearchAnimationListener implements Animation.AnimationListener {

	final BLEScanActivity activity;

	SearchAnimationListener(BLEScanActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		// Android calls this once, after any repeats have finished.
		this.activity.updateUi(true);
		Log.d(BLEScanActivity.TAG, "--------------3-----");
	}

	public void onAnimationRepeat(Animation animation) {
		Log.d(BLEScanActivity.TAG, "------------------2-");
	}

	public void onAnimationStart(Animation animation) {
		Log.d(BLEScanActivity.TAG, "-------------------1");

	}
}
