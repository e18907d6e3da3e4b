/*
 * Click listener bound to one AlertDialog and the owning MyDeviceActivity; each click simply
 * dismisses that dialog, so it can serve as a close button.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.view.View;

/**
 * 
 * 关闭对话框点击监听
 *
 */
class DismissClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	final MyDeviceActivity activity;

	DismissClickListener(MyDeviceActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 关闭对话框
		dialog.dismiss();
	}
}
