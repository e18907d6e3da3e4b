/*
 * Uploads profile data as multipart POSTs with the loopj async client, setting the device headers
 * on a new client per call. uploadUserInfo sends the session, nickname and birthday, plus an
 * optional JPEG avatar; UploadResponseHandler passes the reply to handleUserInfoResponse, which
 * saves the returned User and signals the Handler with 0 for success or 1 for failure.
 * uploadAvatar sends only an image; ImageUploadResponseHandler passes the reply to
 * handleImageUploadResponse, which reports the slot position in arg1 and 1002 or 1003 in arg2. The
 * caller gets results only through Handler messages.
 */
package com.jalnevo.xiaoxi.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.util.BitmapUtils;
import com.jalnevo.xiaoxi.util.JsonUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像
 * 
 */
public class FileUploader {
	private static String TAG = "FileNetWork";

	/**
	 * 上传头像、昵称、生日
	 * 
	 * @param session
	 * @param useravatar
	 * @param nickname
	 * @param birthday
	 * @param context
	 * @param uploadHeadUrl
	 *            上传头像的url
	 * @param handler
	 */
	public static void uploadUserInfo(String session, Bitmap useravatar,
			String nickname, String birthday, Context context,
			String uploadHeadUrl, Handler handler, Boolean isAvater) {
		// Proceeds when there is a bitmap or when no avatar is wanted; with isAvater true and a
		// null bitmap nothing is sent, and the handler gets no message.
		if (useravatar != null || !isAvater) {
			AsyncHttpClient client = new AsyncHttpClient();
			try {
				RequestParams params = new RequestParams();
				// Headers go on this new client, so they apply only to this one post.
				client.addHeader("deviceType", AppConfig.deviceModel);
				client.addHeader("imeiNo", AppConfig.imeiNo);
				client.addHeader("osVersion", AppConfig.osVersion);
				client.addHeader("clientVersion", AppConfig.clientVersion);

				params.put("sessionId", session);
				params.put("nickname", nickname);
				params.put("birthday", birthday);
				// The image part is named "useravatar" here, while uploadAvatar uses "avatar".
				if (isAvater) {
					params.put("useravatar", BitmapUtils.compress(useravatar), "img", "image/jpeg");
				}
				Log.d(TAG, "------------coming-----------");
				executePost(client, params, context, uploadHeadUrl,
						handler);// 执行post请求
			} catch (Exception e) {
				// Any exception while building or posting sends 1, the same failure code the
				// response path uses.
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * 上传头像,不需要上传后台更新信息
	 * 
	 * @param session
	 * @param useravatar
	 * @param context
	 * @param uploadHeadUrl
	 *            上传头像的url
	 * @param handler
	 * @param i
	 *            图片位置
	 */
	public static void uploadAvatar(String session, Bitmap useravatar,
			Context context, String uploadHeadUrl, Handler handler, int i) {
		// With a null bitmap, or if building the request throws, the handler receives no message.
		if (useravatar != null) {
			AsyncHttpClient client = new AsyncHttpClient();
			try {
				RequestParams params = new RequestParams();
				client.addHeader("deviceType", AppConfig.deviceModel);
				client.addHeader("imeiNo", AppConfig.imeiNo);
				client.addHeader("osVersion", AppConfig.osVersion);
				client.addHeader("clientVersion", AppConfig.clientVersion);
				params.put("sessionId", session);
				params.put("avatar", BitmapUtils.compress(useravatar), "img", "image/jpeg");
				executePostWithIndex(client, params, context, uploadHeadUrl,
						handler, i);// 执行post请求
			} catch (Exception e) {
			}
		}

	}

	static void handleUserInfoResponse(String response, Context context,
			Handler handler) {
		try {
			Log.d(TAG, "上传  。。。。。" + response);
			JSONObject jsonObject = new JSONObject(response);
			// Code "200" saves the returned User under a fixed storage key and sends 0; any other
			// code shows the server message and sends 1.
			if (JsonUtils.getString(jsonObject, "code").equals("200")) {// 服务器数据保存成功
				User userinfo = JSON.parseObject(
						JsonUtils.getString(jsonObject, "data"), User.class);
				ObjectStorage.saveObject(context,
						"com.jalnevo.xiaoxi.user", userinfo);
				handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(context,
						JsonUtils.getString(jsonObject, "message"),
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable JSON is also reported as failure 1.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 上传头像、昵称、生日
	 * 
	 * @throws Exception
	 */
	private static void executePost(AsyncHttpClient client,
			RequestParams params, Context context, String url, Handler handler)
			throws Exception {
		client.post(url, params, new UploadResponseHandler(context, handler));
	}

	/**
	 * 上传头像,不需要上传后台
	 * 
	 * @throws Exception
	 */
	private static void executePostWithIndex(AsyncHttpClient client,
			RequestParams params, Context context, String url, Handler handler,
			int index) throws Exception {
		client.post(url, params, new ImageUploadResponseHandler(context,
				handler, index));
	}

	/**
	 * 上传头像操作后 返回图片地址
	 * 
	 * @param response
	 * @param context
	 * @param handler
	 * @param id
	 *            图片位置
	 */
	static void handleImageUploadResponse(String response, Context context,
			Handler handler, int id) {
		// A new Message has what 0, so the success, 401 and parse-error paths all send what 0, and
		// the handler must tell them apart by arg2 (1002 for success, 1003 for failure) with arg1
		// as the image slot. Codes other than "200" and "401" send no message at all.
		try {
			Message msg = new Message();
			Log.d(TAG, "上传  。。。。。" + response);
			JSONObject jsonobj = new JSONObject(response);
			if (JsonUtils.getString(jsonobj, "code").equals(
					"200")) { // 服务器数据保存成功
				JSONObject dateJsonObject = jsonobj.getJSONObject("data");
				msg.arg2 = 1002; // 上传成功
				msg.arg1 = id; // 添加图片位置
				Bundle bundle = new Bundle();
				// On success the uploaded file's path travels in the bundle under "IMAGEURL".
				bundle.putString("IMAGEURL",
						JsonUtils.getString(dateJsonObject, "path"));
				msg.setData(bundle);
				Log.d(TAG, "文件 send--------------------" + msg.arg1);
				handler.sendMessage(msg);
			} else if (JsonUtils.getString(jsonobj, "code").equals(
					"401")) { // 未登录
				Toast.makeText(context,
						JsonUtils.getString(jsonobj, "message"),
						Toast.LENGTH_SHORT).show();
				Log.d(TAG, "--------------未登录上传图片");
				msg.arg2 = 1003; // 上传失败
				msg.arg1 = id; // 添加图片位置
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// obtainMessage(0, id, 1003) gives the same what/arg1/arg2 layout as the 401 branch.
			handler.sendMessage(handler.obtainMessage(0, id, 1003)); // 上传失败
		}
	}

}
