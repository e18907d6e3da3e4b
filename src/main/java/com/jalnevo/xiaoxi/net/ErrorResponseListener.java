/*
 * Handles any Volley error for one request: it logs the error, reports onFailure with an empty
 * response plus the request's url and extras, then shows the generic network-error toast.
 */
package com.jalnevo.xiaoxi.net;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.util.Logger;

import java.util.Map;

/**
 * 请求失败，回调方法
 *
 */
class ErrorResponseListener implements Response.ErrorListener{
	final BaseRequestHelper helper;
	private final String url;
	private final Map extras;

	ErrorResponseListener(BaseRequestHelper helper, String url, Map extras) {
		this.helper = helper;
		this.url = url;
		this.extras = extras;
		
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("BaseRequest", error.getMessage(), error);
		helper.callback.onFailure("", url, extras);
		Toast.makeText(helper.context, R.string.net_error, Toast.LENGTH_SHORT).show();
	}
}
