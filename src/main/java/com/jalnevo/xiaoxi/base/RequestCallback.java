package com.jalnevo.xiaoxi.base;

import java.util.Map;

public interface RequestCallback {
	public boolean sendRequest(int method, Object tag, String url,
			Map<String, String> headers, Map<String, Object> params);

	public void onRequestSuccess(Object requestTag, String response,
			Map<String, Object> params);

	public void onRequestFailure(Object requestTag, String error,
			Map<String, Object> params);
}
