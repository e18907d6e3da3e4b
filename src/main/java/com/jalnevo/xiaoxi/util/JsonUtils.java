/*
 * Wraps optString so that a JSON null becomes an empty string rather than the text null.
 */
package com.jalnevo.xiaoxi.util;

import org.json.JSONObject;

public class JsonUtils {

	/** 取字段的文本值,没有或为 null 时返回 "" */
	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key);
	}
}
