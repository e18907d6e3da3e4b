/*
 * Callbacks for a request's outcome. The login hook receives the full request so that an
 * implementer can resend it.
 */
package com.jalnevo.xiaoxi.base;

import java.util.Map;

public interface RequestCallback {
	public boolean onNeedLogin(int method, Object loginRequired, String url,
			Map<String, String> params, Map<String, Object> extras);

	public void onSuccess(Object data, String url,
			Map<String, Object> extras);

	public void onFailure(Object message, String url,
			Map<String, Object> extras);
}
