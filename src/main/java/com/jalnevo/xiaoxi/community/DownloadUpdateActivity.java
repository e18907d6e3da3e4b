/*
 * Downloads an update file and then drives the update of a connected mirror device. onCreate reads
 * the UpdateVersionModel extra, loads the stored mirrorId, starts the spinner and calls
 * downloadFile, which empties the device directory and hands the response to
 * FirmwareDownloadHandler. writeStreamToFile copies a stream to disk and posts an error code to
 * handler when copying fails. autoReconnect checks Bluetooth support, the adapter, the stored
 * address and the connection state, and only then calls startInstall, which asks the device for
 * its version through VersionCheckListener; apkPath must be set before that can happen.
 */
package com.jalnevo.xiaoxi.community;

import com.loopj.android.http.AsyncHttpClient;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.bean.UpdateVersionModel;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.ble.BleHelper;
import com.jalnevo.xiaoxi.ble.BleHelperFactory;
import com.jalnevo.xiaoxi.util.FileUtil;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.syretix.mirror.health.VB10HealthManager;
import com.syretix.mirror.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadUpdateActivity extends BaseActivity implements View.OnClickListener {

	private BleHelper bluetoothHelper;
	private boolean deviceType;

	Animation rotateAnimation;
	ImageView animView;
	EditText progressText;
	private TextView loadingText;

	VB10HealthManager mirrorHelper;
	ObjectStorage prefs;
	String mirrorId = "";

	/**
	 * Target of the message writeStreamToFile posts when copying fails.
	 */
	Handler handler = new UpdateMessageHandler(this);

	UpdateVersionModel updateInfo;
	String apkPath;

	private TextView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_install_update);
		initAnimation();
		mirrorHelper = new VB10HealthManager(this);
		initViews();

		if (getIntent() != null) {
			updateInfo = (UpdateVersionModel) getIntent().getSerializableExtra("UpdateVersionModel");
			deviceType = getIntent().getBooleanExtra("device_type", false);
		}

		String url = updateInfo.getDownload_url();
		prefs = new ObjectStorage(this, AppConfig.shareName);
		mirrorId = prefs.getString("mirrorId", "");
		deviceType = true;

		// The spinner starts only if initAnimation loaded it; the download begins right after.
		if (rotateAnimation != null) {
			animView.startAnimation(rotateAnimation);
		}
		downloadFile(url);
	}

	private void initViews() {
		progressText = (EditText) findViewById(R.id.edt_progress_percent);
		animView = (ImageView) findViewById(R.id.img_update_anim);
		loadingText = (TextView) findViewById(R.id.tv_loading_update_text);

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each failed check ends with a toast or a log entry and no install; mirrorId is read again
	 * from prefs so the latest stored address is used.
	 */
	final void autoReconnect() {
		loadingText.setText(R.string.tv_hardware_updating);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothHelper = BleHelperFactory.create(this);

		if (!bluetoothHelper.isSupported()) {
			Toast.makeText(this, "很抱歉！您的手机不支持蓝牙4.0，无法使用此功能", Toast.LENGTH_SHORT).show();
		} else {
			if (bluetoothAdapter.isEnabled()) {
				mirrorId = prefs.getString("mirrorId", "");

				// a stored MAC address has 17 characters
				if (!StringUtils.isEmpty(mirrorId) && mirrorId.length() == 17) {
					// Install starts only when the connection state equals 3, which already makes
					// the != 1 test true, and a download path is known; any other state does
					// nothing.
					if (mirrorHelper.getConnectionState() != 1 && mirrorHelper.getConnectionState() == 3 && apkPath != null) {
						startInstall();
					}
				} else {
					Logger.error("devlog", "autorecon--------mac地址没有或者不正确-----------");
				}
			} else {
				Logger.error("devlog", "autorecon--------蓝牙被关闭----------");
			}
		}
	}

	/**
	 * 安装更新
	 */
	private void startInstall() {
		// Progress is reset first; the version request is made only if the file at apkPath exists,
		// and the rest of the update continues in VersionCheckListener.
		progressText.setText("0%");
		loadingText.setText(R.string.tv_hardware_updating);
		File apk = new File(apkPath);
		if (apk.exists()) {
			long fileLength = apk.length();
			if (mirrorHelper != null) {
				mirrorHelper.requestVersion(new VersionCheckListener(this));
			}
		}
	}

	public void downloadFile(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The single regex ".*" matches every content type string.
		String[] allowedTypes = new String[] { ".*" };
		File path = new File(AppConfig.DEVICE_DIR);
		// An absent directory is created; an existing one is deleted with its contents and
		// recreated, so each download starts empty. mkdir creates only the last path segment.
		if (!path.exists() && !path.isDirectory()) {
			path.mkdir();
		} else {
			FileUtil.deleteDirectory(path);
			path.mkdir();
		}
		client.get(url, new FirmwareDownloadHandler(this, allowedTypes));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initAnimation() {
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.install_update_anim);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setAnimationListener(new AnimationEndListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (mirrorHelper != null) {
				mirrorHelper.disconnect();
			}
			finish();
			break;

		default:
			break;
		}
	}

	public File writeStreamToFile(String path, InputStream ins) {
		OutputStream fos = null;
		File pathFile = new File(path);
		try {
			fos = new FileOutputStream(pathFile);
			// Copies in chunks of up to 64 bytes until read returns -1, writing only count bytes
			// each time; a 130-byte stream might be read as 64, 64 and 2.
			byte[] data = new byte[64];
			int count = 0;
			while ((count = ins.read(data)) != -1) {
				fos.write(data, 0, count);
			}
			fos.flush();

		} catch (IOException e) {
			// The partial file is deleted and a message with what 0, arg1 1013 and arg2 13 is
			// posted to handler.
			e.printStackTrace();
			pathFile.delete();
			handler.obtainMessage(0, 1013, 13).sendToTarget();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The File is returned in every case, also after a failure deleted it, so callers should
		// check exists().
		return pathFile;
	}
}
