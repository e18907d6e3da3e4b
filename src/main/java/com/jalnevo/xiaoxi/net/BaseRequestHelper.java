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
	public void sendRequest (final int method, final String url, final Boolean ifLogin, final Map<String, String> headers, final Map<String, Object> params){
		Response.Listener listener = new JsonResponseListener(this, url, params, ifLogin, method, headers);
		
		Response.ErrorListener errorlistener = new ErrorResponseListener(this, url, params);
		request = new AuthHeaderRequest(this, method, url, listener, errorlistener, headers);

		//失败重传机制:最大重传次数1次,退避系数：1
		RetryPolicy policy = new DefaultRetryPolicy(AppConfig.requestTimeout, 1, 1.0f);
		request.setRetryPolicy(policy);
		RequestQueueManager queue = RequestQueueManager.getInstance();
		queue.addToRequestQueue(request);
	}
}
