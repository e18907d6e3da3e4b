/*
 * Compares the version the device reports with the downloaded update's client version. If the
 * strings differ, OTA starts with the file at apkPath, and an OtaProgressCallback relays its
 * progress. If they are equal, status 10010 is sent, which UpdateMessageHandler shows as already
 * up to date before finishing.
 */
package com.jalnevo.xiaoxi.community;

import com.umeng.socialize.utils.Log;
import com.syretix.mirror.health.callback.VersionCallback;

class VersionCheckListener implements VersionCallback {
	final DownloadUpdateActivity activity;

	VersionCheckListener(DownloadUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVersionReceived(String version) {

		Log.d("DownloadUpdateActivity", "当前镜子的版本----" + version + ",本地版本="
				+ activity.updateInfo.getClient_version());

		if (!activity.updateInfo.getClient_version().equals(version)) {
			activity.mirrorHelper.startOta(
					activity.apkPath, new OtaProgressCallback(this));
		} else{
			activity.handler.obtainMessage(0, 1013, 10010).sendToTarget();
		}
	}
}
