/*
 * Carries the image slot position through an async upload. Success decodes the body with the
 * platform default charset and hands it to FileUploader.handleImageUploadResponse; transport
 * failure sends arg1 = position and arg2 = 1003, the same shape the parse-failure path uses.
 */
package com.jalnevo.xiaoxi.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ImageUploadResponseHandler extends AsyncHttpResponseHandler {
	private final Context context;
	private final Handler handler;
	private final int position;

	ImageUploadResponseHandler(Context context, Handler handler,
			int position) {
		this.context = context;
		this.handler = handler;
		this.position = position;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		String response = new String(responseBody);
		FileUploader.handleImageUploadResponse(response, context, handler, position);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		Message msg = new Message();
		msg.arg2 = 1003; // 上传失败
		msg.arg1 = position; // 添加图片位置
		handler.sendMessage(msg);
	}
}
