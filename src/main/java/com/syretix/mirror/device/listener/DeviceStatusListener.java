package com.syretix.mirror.device.listener;

/**
 * 连接绑定的结果：0 绑定失败，1 绑定成功，3 蓝牙断开，4 已连接
 */
public interface DeviceStatusListener {
	void onConnected();

	/**
	 * The codes listed above skip 2, and onConnected is a separate callback.
	 */
	void onBindResult(int status);
}
