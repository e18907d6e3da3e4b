/*
 * A Volley request whose reply must be a JSON object. The constructor stores the success listener
 * and form parameters, and Volley reads them through getParams when it builds the body.
 * parseNetworkResponse runs off the main thread: it decodes the bytes with the charset from
 * Content-Type (Volley falls back to ISO-8859-1) and parses them. An unknown charset or invalid
 * JSON becomes a ParseError, which goes to the error listener instead of the success listener. On
 * success, deliverResponse passes the object to the stored listener.
 */
package com.jalnevo.xiaoxi.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends Request<JSONObject>{
	private Listener<JSONObject> listener;
	private Map<String, String> params;
	/**
	 * @param method GET、POST等请求方式
	 * @param url 请求的url
	 * @param listener 返回正确的回调
	 * @param errorListener 返回错误的回调
	 * @param params 请求参数列表
	 */
	public JsonRequest(int method, String url, 
			Listener<JSONObject> listener, ErrorListener errorListener, 
			Map<String, String> params) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}
	/**传参*/
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
	
	/**解析服务器返回的数据为JSONObject*/
	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONObject> volleyResponse;
		try {
			String jsonString = new String(
					response.data, 
					HttpHeaderParser.parseCharset(response.headers));
			volleyResponse = Response.success(
					new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response)
					);
		} catch (UnsupportedEncodingException e) {
			volleyResponse = Response.error(new ParseError(e));
		} catch (JSONException je) {
			volleyResponse = Response.error(new ParseError(je));
		}
		return volleyResponse;
	}
	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);		
	}
}
