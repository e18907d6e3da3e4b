/*
 * Turns the profile map that the Umeng social SDK returns after a third-party sign-in into a login
 * request on LoginActivity. For SINA, QQ and any other platform it sets a platform code (WB, QQ or
 * WX), passes the nickname and avatar URL to the activity, and picks an open id, using fallbackId
 * when the map lacks one. A non-empty id is stored in thirdpartyUserId and requestThirdpartyLogin
 * is called. Every failure path instead sends message 5 to the activity's handler.
 */
package com.jalnevo.xiaoxi.user;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class ShareLoginListener implements SocializeListeners.UMDataListener {
	final LoginActivity activity;
	private final SHARE_MEDIA media;
	/**
	 * Open id used when the profile map has no uid entry, or no openid entry for the WX branch.
	 */
	private final String fallbackId;

	ShareLoginListener(LoginActivity activity, SHARE_MEDIA media, String fallbackId) {
		this.activity = activity;
		this.media = media;
		this.fallbackId = fallbackId;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		// A status other than 200, a null map, or a null user on the activity each abort with
		// message 5 before any activity field changes.
		if (status != 200 || info == null || activity.user == null) {
			activity.handler.sendEmptyMessage(5);
			return;
		}

		StringBuilder builder = new StringBuilder();
		for (String key : info.keySet()) {
			builder.append(key + "=" + info.get(key) + "\r\n");
		}

		// A value of an unexpected type, such as a SINA gender that is not an Integer, throws
		// ClassCastException here and ends in the catch with message 5.
		try {
			String openId = null;
			if (media.equals(SHARE_MEDIA.SINA)) {
				activity.thirdpartyCode = "WB";
				Integer gender = (Integer)info.get("gender");
				String screenName = (String)info.get("screen_name");
				activity.applyNickname(screenName);
				String profileImageUrl = (String)info.get("profile_image_url");
				activity.applyAvatar(profileImageUrl);
				Object uid = info.get("uid");
				if (uid != null) {
					openId = uid.toString();
				} else {
					openId = fallbackId;
				}
			} else if (media.equals(SHARE_MEDIA.QQ)) {
				activity.thirdpartyCode = "QQ";
				String gender = (String)info.get("gender");
				String screenName = (String)info.get("screen_name");
				activity.applyNickname(screenName);
				String profileImageUrl = (String)info.get("profile_image_url");
				activity.applyAvatar(profileImageUrl);
				Object uid = info.get("uid");
				if (uid != null) {
					openId = uid.toString();
				} else {
					openId = fallbackId;
				}
			} else {
				activity.thirdpartyCode = "WX";
				Integer gender = (Integer)info.get("sex");
				String nickname = (String)info.get("nickname");
				activity.applyNickname(nickname);
				String headImgUrl = (String)info.get("headimgurl");
				activity.applyAvatar(headImgUrl);
				Object rawOpenId = info.get("openid");
				if (rawOpenId != null) {
					openId = rawOpenId.toString();
				} else {
					openId = fallbackId;
				}
				Object unionid = info.get("unionid");
				if (unionid != null) {
					unionid = unionid.toString();
				}
			}

			// A uid that is present but empty, for example "", is kept instead of fallbackId, so
			// that profile stops here with message 5.
			if (!TextUtils.isEmpty(openId)) {
				activity.thirdpartyUserId = openId;
				activity.requestThirdpartyLogin();
			} else {
				activity.handler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(5);
		}
	}
}
