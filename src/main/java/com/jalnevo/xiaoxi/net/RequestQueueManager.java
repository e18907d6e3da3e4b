/*
 * A lazily created singleton: the first getInstance builds the Volley queue from the AppManager
 * context, later calls reuse it, and addToRequestQueue only works after getInstance has run.
 */
package com.jalnevo.xiaoxi.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalnevo.xiaoxi.AppManager;

public class RequestQueueManager {
	private static RequestQueue requestQueue;
	private static RequestQueueManager instance;
	private static Context context;
	
	public static RequestQueueManager getInstance() {
		if(instance == null){
			instance = new RequestQueueManager();
			context = AppManager.getInstance().getContext();
			requestQueue = Volley.newRequestQueue(context);
		}
		return instance;
	}
	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

}
