/*
 * Confirm-button listener for the unbind dialog: a click calls unbindMirror on MyDeviceActivity,
 * then dismisses the dialog.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.view.View;

/**
 * 
 * 解除绑定镜子点击监听
 *
 */
class UnbindClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	final MyDeviceActivity activity;

	UnbindClickListener(MyDeviceActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 解除绑定
		activity.unbindMirror();
		// 关闭对话框
		dialog.dismiss();
	}
}
