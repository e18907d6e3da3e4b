/*
 * Builds and queues one Volley request per sendRequest call. It pairs a success listener and an
 * error listener, both holding this helper for its context and callback, with an AuthHeaderRequest
 * and a retry policy, then adds it to the shared queue. The request field keeps only the most
 * recent request.
 */
package com.jalnevo.xiaoxi.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.constant.AppConfig;

import java.util.Map;

public class BaseRequestHelper {
	static String TAG = "BaseRequest";
	private JsonRequest request;
	Context context; 
	RequestCallback callback;
	public BaseRequestHelper(Context context, RequestCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	public void sendRequest (final int method, final String url, final Boolean loginRequired, final Map<String, String> params, final Map<String, Object> extras){
		Response.Listener listener = new JsonResponseListener(this, url, extras, loginRequired, method, params);
		
		Response.ErrorListener errorListener = new ErrorResponseListener(this, url, extras);
		request = new AuthHeaderRequest(this, method, url, listener, errorListener, params);

		//失败重传机制:最大重传次数1次,退避系数：1
		RetryPolicy policy = new DefaultRetryPolicy(AppConfig.requestTimeout, 1, 1.0f);
		// Volley adds timeout × multiplier after each failure, so with 1.0 the single retry waits
		// twice as long, for example 10 s and then 20 s.
		request.setRetryPolicy(policy);
		RequestQueueManager queue = RequestQueueManager.getInstance();
		queue.addToRequestQueue(request);
	}
}
