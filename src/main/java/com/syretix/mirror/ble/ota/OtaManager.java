/*
 * Drives one OTA run on the main looper. start reads the image and sends the header; each
 * notification from the mirror is moved to the main thread and answered with the requested block;
 * the instance itself is the timeout Runnable. The finished flag makes onResult fire at most once,
 * whichever comes first of completion, disconnect and timeout. The flag is never reset, so an
 * instance serves one run.
 */
package com.syretix.mirror.ble.ota;

import android.os.Handler;
import android.os.Looper;

import com.syretix.mirror.ble.communication.BleConnectionManager;
import com.syretix.mirror.ble.communication.ConnectionState;
import com.syretix.mirror.health.VB10Service;
import com.syretix.mirror.util.HexUtils;
import com.syretix.mirror.util.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 固件空中升级（OTA），走 OTA 服务 f000ffc0-0451-4000-b000-000000000000（TI OAD 式），整数均为大端。
 * <pre>
 * 镜像文件：整个文件就是镜像，前 2 字节为它的版本号 = 版本 x 1000（03 EB = 1003 = "1.003"）。
 * 0. App 先打开 f000ffc1、f000ffc2 的通知（两者都要有 0x2902 描述符，否则写队列停住，结果为 12）。
 * 1. App 写 f000ffc1（镜像头）：  [0..1] 版本  [2..5] 镜像字节数
 * 2. 镜子通知（f000ffc1 或 f000ffc2 皆可）：
 *      01 ii ii  请发第 ii 块（收到镜像头后请求第 0 块；请求第 n+1 块即确认了第 n 块，重复请求则重发）
 *      02 vv vv  镜像已全部收到并接受，镜子现在的版本 vv（= 版本 x 1000）
 * 3. App 写 f000ffc2（镜像块）：  [0..1] 块号  [2..] 镜像第 块号x16 起的 16 字节（最后一块 1..16 字节）
 * 结果：0 成功（level = 镜子报的版本），11 蓝牙断开，12 超时（10 秒内镜子无回应），13 文件不存在或不足 2 字节。
 * </pre>
 */
public class OtaManager implements BleConnectionManager.ResponseCallback, Runnable {

	public interface OtaCallback {
		/** @param progress 0..1 */
		void onProgress(float progress);

		/** @param result 0 成功, 11 蓝牙断开, 12 超时, 13 文件不存在; @param level 新版本 x 1000 */
		void onResult(int result, int level);
	}

	static final int BLOCK_SIZE = 16;
	static final int TIMEOUT_MS = 10000;
	static final byte REQUEST_BLOCK = 0x01;
	static final byte IMAGE_DONE = 0x02;

	private final VB10Service service;
	private final String imagePath;
	private final OtaCallback callback;
	/**
	 * Main-looper handler: replies, disconnects and timeouts all run on it, so the fields need no
	 * locking as long as start is also called on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private byte[] image;
	private int blockCount;
	private boolean finished = false;

	public OtaManager(VB10Service service, String imagePath, OtaCallback callback) {
		this.service = service;
		this.imagePath = imagePath;
		this.callback = callback;
	}

	public void start() {
		image = readImage(imagePath);
		// The file check comes before the connection check, so a bad path reports 13 even when
		// disconnected.
		if (null == image || image.length < 2) {
			finish(13, 0);
			return;
		}
		if (!ConnectionState.isConnected()) {
			finish(11, 0);
			return;
		}
		// Ceiling division: a 1000-byte image gives (1000 + 15) / 16 = 62 blocks, the last holding
		// 8 bytes.
		blockCount = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
		int length = image.length;
		// The version bytes are copied as they are and the length goes out big-endian: 1000
		// becomes 00 00 03 E8.
		byte[] header = new byte[] { image[0], image[1], (byte) (length >> 24), (byte) (length >> 16),
				(byte) (length >> 8), (byte) length };
		Logger.info("OtaManager", "image header " + HexUtils.toHexString(header) + ", blocks " + blockCount);
		// The timer is armed before sending, so a header that is never answered ends with 12.
		handler.postDelayed(this, TIMEOUT_MS);
		service.sendBytesWithCallback(header, this);
	}

	/** 镜子的通知（GATT 线程），转到主线程处理 */
	@Override
	public void onResponse(final byte[] data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleResponse(data);
			}
		});
	}

	void handleResponse(byte[] data) {
		if (finished || null == data || data.length < 3) {
			return;
		}
		// Bytes 1 and 2 form an unsigned big-endian number: 01 00 05 asks for block 5.
		int value = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
		// A block index at or beyond blockCount falls through to the log branch, and the running
		// timer is left alone. Progress is the requested index over the total, so block 5 of 62
		// reports about 0.08.
		if (data[0] == REQUEST_BLOCK && value < blockCount) {
			callback.onProgress((float) value / blockCount);
			sendBlock(value);
		} else if (data[0] == IMAGE_DONE) {
			callback.onProgress(1f);
			// For IMAGE_DONE the number is the mirror's new version, not a block index.
			finish(0, value);
		} else {
			Logger.error("OtaManager", "unexpected reply " + HexUtils.toHexString(data));
		}
	}

	private void sendBlock(int index) {
		int offset = index * BLOCK_SIZE;
		int length = Math.min(BLOCK_SIZE, image.length - offset);
		byte[] frame = new byte[2 + length];
		frame[0] = (byte) (index >> 8);
		frame[1] = (byte) index;
		System.arraycopy(image, offset, frame, 2, length);
		// Re-arming on every block makes the timeout measure silence since the last block, not the
		// length of the whole transfer.
		handler.removeCallbacks(this);
		handler.postDelayed(this, TIMEOUT_MS);
		service.sendBytesChunked(frame, this);
	}

	/** 连接断开 */
	public void onDisconnected() {
		// Posted so finish runs on the same thread as handleResponse and the timeout.
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish(11, 0);
			}
		});
	}

	/** 超时 */
	@Override
	public void run() {
		finish(12, 0);
	}

	private void finish(int result, int level) {
		if (finished) {
			return;
		}
		finished = true;
		// Cancels any pending timeout; the finished flag would also block a second result, but
		// removal drops the queued Runnable.
		handler.removeCallbacks(this);
		Logger.info("OtaManager", "ota result " + result + ", level " + level);
		callback.onResult(result, level);
	}

	private static byte[] readImage(String path) {
		File file = null == path ? null : new File(path);
		if (null == file || !file.isFile()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// The whole file is read into memory in one array sized from its length.
			byte[] data = new byte[(int) file.length()];
			// A read failure becomes an IOException and a null return, which start reports as 13.
			in.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
