/*
 * Callback for one temperature-humidity reading with its time.
 */
package com.syretix.mirror.health.callback;

/**
 * 温湿度数据
 */
public interface HumitureCallback {
	void onRawData(long time, int humidity, int sensitive);
}
