/*
 * Static file helpers: creating the app directory and recording the apk download path, recursive
 * delete, and reading or writing a whole stream as UTF-8 text. Both stream helpers close the
 * stream they are given, even when reading or writing fails.
 */
package com.jalnevo.xiaoxi.util;

import com.jalnevo.xiaoxi.constant.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/** 新版本 apk 的下载位置,由 createAppDir 设置 */
	public static File updateFile;

	/** 建立应用目录,并设置 apk 下载文件 */
	public static void createAppDir(String appName) {
		createDir(AppConfig.APP_DIR);
		// updateFile stays null until this method has run.
		updateFile = new File(AppConfig.APP_DIR, appName + ".apk");
	}

	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 删除文件或整个目录 */
	public static void deleteDirectory(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because File.delete cannot remove a non-empty
					// directory; a null listFiles result is skipped.
					deleteDirectory(child);
				}
			}
		}
		file.delete();
	}

	public static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeString(OutputStream out, String content) throws IOException {
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
