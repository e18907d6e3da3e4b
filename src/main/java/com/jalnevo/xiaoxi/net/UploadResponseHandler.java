/*
 * Bridges the user-info post to FileUploader: the body is decoded with the default charset and
 * handed to handleUserInfoResponse, while transport failures print the error and send 1, the same
 * failure signal.
 */
package com.jalnevo.xiaoxi.net;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UploadResponseHandler extends AsyncHttpResponseHandler {
	private final Context context;
	private final Handler handler;

	UploadResponseHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		String response = new String(responseBody);
		FileUploader.handleUserInfoResponse(response, context, handler);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		error.printStackTrace();
		handler.sendEmptyMessage(1);
	}
}
