package com.jalnevo.xiaoxi.base;

import java.util.Map;

public interface RequestCallback {
	public boolean onNeedLogin(int method, Object tag, String url,
			Map<String, String> headers, Map<String, Object> params);

	public void onSuccess(Object requestTag, String response,
			Map<String, Object> params);

	public void onFailure(Object requestTag, String error,
			Map<String, Object> params);
}
