/*
 * Callback that hands over a power level as one signed byte.
 */
package com.syretix.mirror.health.callback;

/**
 * 电量
 */
public interface PowerCallback {
	void onPower(byte power);
}
