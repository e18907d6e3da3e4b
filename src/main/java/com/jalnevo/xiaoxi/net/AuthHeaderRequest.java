/*
 * A JSON request whose headers are a fresh map filled by AppConfig.putDeviceInfo from the helper's
 * context, so every request that BaseRequestHelper builds carries the device information.
 */
package com.jalnevo.xiaoxi.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.jalnevo.xiaoxi.constant.AppConfig;

import java.util.HashMap;
import java.util.Map;

class AuthHeaderRequest extends JsonRequest{
	final BaseRequestHelper helper;

	AuthHeaderRequest(BaseRequestHelper helper, int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener, Map params) {
		super(method, url, listener, errorListener, params);
		this.helper = helper;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String,String> headers = new HashMap<String,String>();
		AppConfig.putDeviceInfo(headers, helper.context);
		return headers;
	}
}
