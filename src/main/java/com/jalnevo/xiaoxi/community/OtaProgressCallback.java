/*
 * Relays OTA progress and results to DownloadUpdateActivity's handler. Progress is multiplied by
 * 100 and truncated, e.g. 0.456 gives 45, and sent under arg1 1012. The result goes as arg2 under
 * arg1 1013, with level in what.
 */
package com.jalnevo.xiaoxi.community;

import com.syretix.mirror.ble.ota.OtaManager;

class OtaProgressCallback implements OtaManager.OtaCallback {

	final VersionCheckListener parent;

	OtaProgressCallback(VersionCheckListener parent) {
		this.parent = parent;
	}

	@Override
	public void onProgress(float progress) {
		parent.activity.handler
		// 发送进度条更新
				.obtainMessage(0, 1012,
						(int) (progress * 100)).sendToTarget();
	}

	@Override
	public void onResult(int result, int level) {
		parent.activity.handler
		// 发送升级结果
				.obtainMessage(level, 1013, result)
				.sendToTarget();
	}

}
