package com.jalnevo.xiaoxi.user;

import com.jalnevo.xiaoxi.util.FileUtil;

class UpdateVersionTask implements Runnable {
	final UpdateVersionActivity activity;

	UpdateVersionTask(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			long length = activity.downloadFile(activity.downloadUrl, FileUtil.updateFile.toString());
			if (length > 0) {
				activity.sendProgress(2, 0);
			} else {
				activity.sendProgress(3, 0);
			}
		} catch (Exception e) {
			activity.sendProgress(3, 0);
		}
	}
}
