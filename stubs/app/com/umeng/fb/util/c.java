// Stand-in for Umeng feedback's utility class com.umeng.fb.util.c: checks that a string names a loadable picture location.
package com.umeng.fb.util;

import java.io.File;
import java.net.URL;

public class c {

	/** True for an http(s) URL with a host, or a file:// URL or path naming an existing file. */
	public static boolean c(String url) {
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			try {
				String host = new URL(url).getHost();
				return host != null && host.length() > 0;
			} catch (Exception e) {
				return false;
			}
		}
		return new File(url.startsWith("file://") ? url.substring(7) : url).isFile();
	}
}
