/*
 * Routes one parsed reply by its "code" field. 200 reports onSuccess with "data" as a string, or
 * "" when the field is absent. 401 on a request that needs login shows the message and lets the
 * callback handle login; if the callback returns false, LoginActivity is started with a flag. 400
 * reports failure, with a toast except for the skin-analysis "no data" case. Every other code
 * reports failure with the server message.
 */
package com.jalnevo.xiaoxi.net;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求成功，回调方法
 *
 */
class JsonResponseListener implements Response.Listener<JSONObject>{
	private final String url;
	private final Map extras;
	private final Map params;
	private final int requestType;
	private final Boolean loginRequired;
	final BaseRequestHelper helper;

	JsonResponseListener(BaseRequestHelper helper, String url, Map extras, Boolean loginRequired,
			int requestType, Map params) {
		this.helper = helper;
		this.url = url;
		this.extras = extras;
		this.loginRequired = loginRequired;
		this.requestType = requestType;
		this.params = params;
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			Log.d(BaseRequestHelper.TAG, "----------"+ response.toString());
			if(response.getInt("code") == 200){
				String data = response.has("data") ? response.getString("data") : "";
				helper.callback.onSuccess(data, url, extras);
			}else if(response.getInt("code") == 401 && loginRequired){//去登陆
				Toast.makeText(helper.context, response.getString("message"), Toast.LENGTH_SHORT).show();
				if(!helper.callback.onNeedLogin(requestType, loginRequired, url, params, extras)){
					Intent intent = new Intent(helper.context, LoginActivity.class);
					intent.putExtra("from_request_login_base", true);
					helper.context.startActivity(intent);
				}
			}else if(response.getInt("code") == 400){
				// For the skin-analysis URL, a message containing "没有检测数据" is reported without a
				// toast, so that case stays silent on screen.
				if(url.contains(AppConfig.SKIN_NEW_ANALYSIS_URL) && response.getString("message").contains("没有检测数据")){
					helper.callback.onFailure(response.getString("message"), url, extras);
				}else{
					Toast.makeText(helper.context, response.getString("message"), Toast.LENGTH_SHORT).show();
					helper.callback.onFailure(response.getString("message"), url, extras);
				}
			}else{
				helper.callback.onFailure(response.getString("message"), url, extras);
			}
		} catch (JSONException e) {
			 Logger.error("BaseRequest", e.getMessage(), e);
			 // A missing "code" or "message" field lands here and is reported as a failure with an
			 // empty response.
			 helper.callback.onFailure("", url, extras);
		}
	}
}
