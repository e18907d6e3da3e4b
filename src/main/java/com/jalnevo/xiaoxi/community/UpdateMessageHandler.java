/*
 * Updates DownloadUpdateActivity from messages keyed by arg1. 1011 is download progress, 1012 is
 * device upgrade progress, and 1013 is a final upgrade outcome carried in arg2. Both progress
 * kinds write the arg2 percent to progressText. Each outcome code listed below shows a toast, sets
 * RESULT_OK and finishes the activity; any other outcome code leaves the screen open.
 */
package com.jalnevo.xiaoxi.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalnevo.xiaoxi.util.ToastUtils;

class UpdateMessageHandler extends Handler {
	final DownloadUpdateActivity activity;

	UpdateMessageHandler(DownloadUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1011) {
			activity.progressText.setText(msg.arg2 + "%");
			// 下载完成时更新本地版本信息
			if (msg.arg2 == 100) {
				// Reached only when the truncated percent is exactly 100, that is, once current
				// equals total; the new version is saved before autoReconnect is called.
				activity.prefs.putString("device_version",
						activity.updateInfo.getClient_version());
				activity.autoReconnect();
			}
			Log.d("DownloadUpdateActivity", "---downFile----" + msg.arg2 + "%");
		} else if (msg.arg1 == 1012) {
			activity.progressText.setText(msg.arg2 + "%");
			Log.d("DownloadUpdateActivity", "----UPDATEDEVICE---------"
					+ msg.arg2);
		} else if (msg.arg1 == 1013) {
			int updateDeviceStatus = msg.arg2;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// 13 also arrives from a failed firmware download, and 10010 from VersionCheckListener
			// when the device already reports the client version.
			if (updateDeviceStatus == 0) {
				activity.progressText.setText("100%");
				// what holds thousandths, e.g. 1234 becomes 1.234 and is formatted as "1.234".
				double version = msg.what / 1000.0;
				String localVersionStr = String.format("%.3f", version);
				ToastUtils.showToast(activity,
						"固件升级成功", Toast.LENGTH_SHORT);

				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else if (updateDeviceStatus == 11) {
				ToastUtils.showToast(activity,
						"蓝牙异常断开，升级失败！", Toast.LENGTH_SHORT);

				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else if (updateDeviceStatus == 12) {
				ToastUtils.showToast(activity,
						"等待超时，升级失败！", Toast.LENGTH_SHORT);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else if (updateDeviceStatus == 13) {
				ToastUtils.showToast(activity,
						"OTA失败，升级文件不存在!", Toast.LENGTH_SHORT);

				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else if (updateDeviceStatus == 10010) {
				ToastUtils.showToast(activity,
						"当前镜子为最新版本!", Toast.LENGTH_SHORT);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
		super.handleMessage(msg);
	}

}
