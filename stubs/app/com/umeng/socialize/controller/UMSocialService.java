// Stand-in for Umeng social's UMSocialService: share and third-party sign-in answered here as the platform does for a user who accepts.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
	/** The last share that went through: its platform, text and media (the platform's content, else the general media). */
	public static SHARE_MEDIA lastSharePlatform;
	public static String lastShareText;
	public static UMediaObject lastShareMedia;

	private static final String PREFS = "umeng_socialize_accounts";

	private final SocializeEntity entity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String shareText;
	private UMediaObject shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	/** Platform content (WeiXinShareContent...) is kept for its platform; anything else is the media for all platforms. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			platformContents.put(((BaseShareContent) media).getTargetPlatform(), (BaseShareContent) media);
		} else {
			shareMedia = media;
		}
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		BaseShareContent content = platformContents.get(platform);
		final String text = content != null && content.getShareContent() != null ? content.getShareContent() : shareText;
		final UMediaObject media = content != null ? content : shareMedia;
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart();
				lastSharePlatform = platform;
				lastShareText = text;
				lastShareMedia = media;
				listener.onComplete(platform, 200, entity);
			}
		});
	}

	/** The user accepts: the platform gives this installation's account id for it as "uid". */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", accountId(context, platform));
				listener.onComplete(value, platform);
			}
		});
	}

	/** The profile of this installation's account on the platform, with the keys that platform uses. */
	public void getPlatformInfo(final Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart();
				String uid = accountId(context, platform);
				String nickname = platform.name().toLowerCase() + "_" + uid.substring(0, 6);
				boolean male = (uid.hashCode() & 1) == 0;
				Map<String, Object> info = new HashMap<String, Object>();
				if (platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
					info.put("uid", uid);
					info.put("screen_name", nickname);
					info.put("profile_image_url", avatar(context, uid));
					if (platform == SHARE_MEDIA.SINA) {
						info.put("gender", Integer.valueOf(male ? 1 : 0));
					} else {
						info.put("gender", male ? "男" : "女");
					}
				} else {
					info.put("openid", uid);
					info.put("unionid", UUID.nameUUIDFromBytes(uid.getBytes()).toString().replace("-", ""));
					info.put("nickname", nickname);
					info.put("headimgurl", avatar(context, uid));
					info.put("sex", Integer.valueOf(male ? 1 : 2));
				}
				listener.onComplete(200, info);
			}
		});
	}

	/** The account id on a platform: made once per installation and kept in the app's preferences. */
	private static String accountId(Context context, SHARE_MEDIA platform) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(platform.name(), null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString(platform.name(), uid).commit();
		}
		return uid;
	}

	/** The account's picture: a plain square of the account's colour, in the app's files. */
	private static String avatar(Context context, String uid) {
		File file = new File(context.getFilesDir(), "umeng_avatar_" + uid + ".png");
		if (!file.exists()) {
			Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF000000 | uid.hashCode());
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				return "";
			}
		}
		return Uri.fromFile(file).toString();
	}
}
