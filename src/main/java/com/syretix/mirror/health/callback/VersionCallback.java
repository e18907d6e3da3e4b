/*
 * Callback that delivers the mirror's firmware version as a string.
 */
package com.syretix.mirror.health.callback;

/**
 * 镜子的固件版本
 */
public interface VersionCallback {
	void onVersionReceived(String version);
}
