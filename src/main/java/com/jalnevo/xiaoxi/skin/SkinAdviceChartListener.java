/*
 * Reloads chart data when the user reaches the chart's left edge by calling requestData(false,
 * currentPeriod) on the activity; reaching the right edge does nothing.
 */
package com.jalnevo.xiaoxi.skin;

import com.jalnevo.xiaoxi.ui.view.ChartView;

class SkinAdviceChartListener implements
		ChartView.EdgeListener {
	
	final SkinAdviceActivity activity;

	SkinAdviceChartListener(SkinAdviceActivity skinAdviceActivity) {
		activity = skinAdviceActivity;
	}

	@Override
	public void onRightEdge() {
	}

	@Override
	public void onLeftEdge() {
		activity.requestData(false, activity.currentPeriod);
	}

}
