/*
 * Applies UpdateVersionTask's download events to UpdateVersionActivity's progress bar, percent
 * label and buttons on the handler's looper thread. MSG_DONE also clears the downloading flag and
 * hands FileUtil.updateFile to ApkInstaller.
 */
package com.jalnevo.xiaoxi.user;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnevo.xiaoxi.util.ApkInstaller;
import com.jalnevo.xiaoxi.util.FileUtil;

class UpdateVersionHandler extends Handler {
	final UpdateVersionActivity activity;

	UpdateVersionHandler(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
			case UpdateVersionActivity.MSG_ERROR:
				// With installType 1, an error hides the progress views and enables both buttons
				// again; any other installType closes the screen.
				if (activity.installType == 1) {
					activity.progressBar.setVisibility(View.GONE);
					activity.percentText.setVisibility(View.GONE);
					activity.okButton.setEnabled(true);
					activity.cancelButton.setEnabled(true);
				} else {
					activity.finish();
				}
				break;
			case UpdateVersionActivity.MSG_DONE:
				activity.downloading = false;
				ApkInstaller.install(activity, FileUtil.updateFile);
				activity.cancelButton.setEnabled(true);
				break;
			case UpdateVersionActivity.MSG_PROGRESS:
				// arg1 carries the percent; for example, 42 sets the bar's progress to 42 and the
				// label to "42%".
				activity.progressBar.setProgress(msg.arg1);
				activity.percentText.setText(msg.arg1 + "%");
				break;
		}
	}
}
