/*
 * Process-wide mutable switches for syncing, logging and retries, plus a shared retry counter that
 * starts at zero.
 */
package com.syretix.mirror.util;

public class SyncSettings {
	public static boolean syncEnabled = true;
	public static boolean logEnabled = true;
	public static boolean retryEnabled = true;

	public static int retryCount = 0;

	// 收到同步结束后回复确认；上报后清空本地记录
	public static boolean sendSyncConfirm = true;
	public static boolean clearAfterSync = true;
}
