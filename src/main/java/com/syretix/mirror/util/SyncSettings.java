package com.syretix.mirror.util;

public class SyncSettings {
	public static boolean syncEnabled = true;
	public static boolean logEnabled = true;
	public static boolean retryEnabled = true;

	public static int retryCount = 0;
}
