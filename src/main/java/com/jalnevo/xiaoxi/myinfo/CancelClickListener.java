/*
 * Click listener holding one AlertDialog and its MyDeviceActivity; a click only dismisses the
 * dialog and applies nothing the dialog offered.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.view.View;

/**
 * 
 * 取消点击监听
 *
 */
class CancelClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	final MyDeviceActivity activity;

	CancelClickListener(MyDeviceActivity activity, AlertDialog dlg) {
		this.activity = activity;
		dialog = dlg;
	}

	@Override
	public void onClick(View v) {
		// 关闭对话框
		dialog.dismiss();
	}
}
