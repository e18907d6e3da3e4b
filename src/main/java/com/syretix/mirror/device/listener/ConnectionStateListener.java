package com.syretix.mirror.device.listener;

/**
 * 按地址连接时的状态：1 已连接，2 正在连接，3 已断开
 */
public interface ConnectionStateListener {
	/**
	 * Compare state with the plain numbers 1, 2 and 3 listed above; no constants are defined.
	 */
	void onConnectionStateChanged(int state);
}
