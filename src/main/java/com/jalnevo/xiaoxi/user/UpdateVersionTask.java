/*
 * Downloads downloadUrl into FileUtil.updateFile and reports through sendProgress: MSG_DONE when
 * downloadFile returns a positive length, and MSG_ERROR for zero, a negative length or any thrown
 * exception.
 */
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
				activity.sendProgress(UpdateVersionActivity.MSG_DONE, 0);
			} else {
				activity.sendProgress(UpdateVersionActivity.MSG_ERROR, 0);
			}
		} catch (Exception e) {
			activity.sendProgress(UpdateVersionActivity.MSG_ERROR, 0);
		}
	}
}
