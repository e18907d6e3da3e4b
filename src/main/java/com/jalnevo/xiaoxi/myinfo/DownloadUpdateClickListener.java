/*
 * Click listener for an update prompt: a click opens DownloadUpdateActivity for a result, passing
 * the device-type flag and the version model given at construction, then dismisses the prompt
 * dialog.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalnevo.xiaoxi.bean.UpdateVersionModel;
import com.jalnevo.xiaoxi.community.DownloadUpdateActivity;

/**
 * 
 * 升级点击监听
 *
 */
class DownloadUpdateClickListener implements View.OnClickListener {

	private final boolean deviceType;
	private final AlertDialog dialog;
	private final UpdateVersionModel versionModel;
	final MyDeviceActivity activity;

	DownloadUpdateClickListener(MyDeviceActivity activity, boolean type, UpdateVersionModel model, AlertDialog dlg) {
		this.activity = activity;
		deviceType = type;
		versionModel = model;
		dialog = dlg;
	}

	@Override
	public void onClick(View v) {
		// 跳转到升级界面
		Intent intent = new Intent();
		intent.setClass(activity, DownloadUpdateActivity.class);
		intent.putExtra("device_type", deviceType);
		intent.putExtra("UpdateVersionModel", versionModel);
		// Started with request code 0, so the outcome comes back to the activity under that code;
		// the dialog is dismissed right after the launch.
		activity.startActivityForResult(intent, 0);
		// 关闭对话框
		dialog.dismiss();
	}
}
