/*
 * Two kinds of storage: instances wrap a named SharedPreferences file for plain strings, while the
 * static methods keep objects as fastjson text in one fixed preferences file shared by all
 * callers. Every write uses commit, which blocks until the value is written to disk.
 */
package com.jalnevo.xiaoxi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 本地存储:按名字存取对象(fastjson 序列化到 SharedPreferences),
 * 实例方法为普通的 SharedPreferences 读写
 */
public class ObjectStorage {
	private static final String OBJECT_PREFS = "object_storage";

	private SharedPreferences prefs;

	public ObjectStorage(Context context, String prefsName) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private static SharedPreferences objectPrefs(Context context) {
		return context.getSharedPreferences(OBJECT_PREFS, Context.MODE_PRIVATE);
	}

	public static void saveObject(Context context, String key, Object object) {
		// All object types share one key space, so saving a second object under the same key
		// replaces the first.
		objectPrefs(context).edit().putString(key, JSON.toJSONString(object)).commit();
	}

	/** 没有存过时返回 null */
	public static <T> T readObject(Context context, String key, Class<T> clazz) {
		String json = objectPrefs(context).getString(key, null);
		return json == null ? null : JSON.parseObject(json, clazz);
	}

	public static void delete(Context context, String key) {
		objectPrefs(context).edit().remove(key).commit();
	}
}
