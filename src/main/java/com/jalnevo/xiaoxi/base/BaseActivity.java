/*
 * Base activity that serves as the request helper's callback and replays a request after a forced
 * login. onNeedLogin wipes stored user and session data, parks the request in the pending fields
 * and starts LoginActivity for a result. A successful return resends the request with the current
 * session id, and a cancelled one finishes the activity.
 */
package com.jalnevo.xiaoxi.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.Map;

public class BaseActivity extends Activity implements RequestCallback {

	private final String TAG = "YNFFragmentBase";
	private Map<String, String> pendingParams;
	protected BaseRequestHelper requestManager;
	/**
	 * Request code that ties the login launch in onNeedLogin to its result in onActivityResult.
	 */
	private final int REQUEST_CODE = 2000;
	private Map<String, Object> pendingExtras;
	private String pendingUrl;
	private int pendingRequestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestManager = new BaseRequestHelper(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for REQUEST_CODE is acted on, and an empty pending URL means there is
		// nothing to replay.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				if (!StringUtils.isEmpty(pendingUrl)) {
					if (pendingRequestType == 0) {
						// For method 0 the session id travels in the URL, and each sessionId value
						// up to the next & is swapped, so ?sessionId=old&p=1 becomes
						// ?sessionId=<new id>&p=1.
						String sessionUrl = pendingUrl.replaceAll("sessionId=[^&]*", "sessionId=" + AppConfig.sessionId);
						this.requestManager.sendRequest(pendingRequestType,
								sessionUrl, false, pendingParams,
								pendingExtras);
					} else {
						// Other methods carry the id in params, and it is replaced only when the
						// key is already present.
						if (pendingParams != null && pendingParams.containsKey("sessionId")) {
							pendingParams.put("sessionId", AppConfig.sessionId);
						}
						this.requestManager.sendRequest(pendingRequestType,
								pendingUrl, false, pendingParams,
								pendingExtras);
					}
				}
			}
		} else {
			if (requestCode == REQUEST_CODE) {
				onLoginCancelled();
			}
		}
	}

	public void onLoginCancelled() {
		finish();
	}

	@Override
	public boolean onNeedLogin(int method, Object loginRequired, String url,
			Map<String, String> params, Map<String, Object> extras) {
		ObjectStorage.delete(this, "com.jalnevo.xiaoxi.user");
		ObjectStorage.delete(this, "com.jalnevo.xiaoxi.session");
		pendingUrl = url;
		pendingRequestType = method;
		pendingParams = params;
		pendingExtras = extras;
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("from_request_login_base", true);
		startActivityForResult(intent, REQUEST_CODE);
		return true;
	}

	@Override
	public void onSuccess(Object data, String url,
			Map<String, Object> extras) {

	}

	@Override
	public void onFailure(Object message, String url,
			Map<String, Object> extras) {
	}

}
