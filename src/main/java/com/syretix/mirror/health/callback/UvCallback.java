/*
 * Callback for one UV reading with its time.
 */
package com.syretix.mirror.health.callback;

/**
 * 紫外线数据
 */
public interface UvCallback {
	void onRawPacket(long time, int uv);
}
