/*
 * Downloads a firmware package over HTTP for DownloadUpdateActivity and writes the whole body to a
 * file under the device directory. The file is named after the last path segment of the update's
 * download URL. Progress and failure go to the activity's handler with arg1 1011 and 1013. The
 * path saved in activity.apkPath is the one VersionCheckListener later passes to startOta.
 */
package com.jalnevo.xiaoxi.community;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

import com.jalnevo.xiaoxi.constant.AppConfig;

class FirmwareDownloadHandler extends BinaryHttpResponseHandler {
	final DownloadUpdateActivity activity;

	FirmwareDownloadHandler(DownloadUpdateActivity activity,
			String[] allowedTypes) {
		super(allowedTypes);
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String fileFullPath = activity.updateInfo.getDownload_url();
		// The name is everything after the last '/', e.g. ".../fw/v2.bin" gives "v2.bin"; with no
		// '/' lastIndexOf is -1 and the whole URL is kept.
		String fileName = fileFullPath.substring(
				fileFullPath.lastIndexOf("/") + 1,
				fileFullPath.length());
		activity.apkPath = AppConfig.DEVICE_DIR + "/" + fileName;

		InputStream inputStream = new ByteArrayInputStream(
				responseBody);
		if (null != inputStream) {
			activity.writeStreamToFile(
					activity.apkPath, inputStream);
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("jdoe", "--------升級包已下载完毕， 进行安装---- -----");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Status 13 under arg1 1013 makes UpdateMessageHandler show the missing-upgrade-file toast
		// and finish the activity.
		activity.handler.obtainMessage(0, 1013, 13).sendToTarget();
	}

	@Override
	public void onProgress(int current, int total) {
		super.onProgress(current, total);
		// Percent is current/total times 100, truncated, e.g. 512 of 2048 gives 25.
		activity.handler
				.obtainMessage(0, 1011,
						(int) ((current * 1.0 / total) * 100)).sendToTarget();
	}

	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
	}
}
