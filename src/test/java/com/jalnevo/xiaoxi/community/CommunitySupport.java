package com.jalnevo.xiaoxi.community;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.TestQuanApplication;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.util.ObjectStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helpers for the community: users and topics made over the app's own request path, a PNG on disk, a pull gesture. */
public class CommunitySupport {

	/** Sends one request as the app does and waits for the data of its answer (null on a failure). */
	public static String call(int method, String url, Map<String, String> form) throws Exception {
		// answer[0] holds the data; answer[1] marks that either callback ran.
		final String[] answer = new String[2];
		new BaseRequestHelper(RuntimeEnvironment.getApplication(), new RequestCallback() {
			public boolean onNeedLogin(int m, Object tag, String u, Map<String, String> h, Map<String, Object> p) {
				return true;
			}

			public void onSuccess(Object data, String u, Map<String, Object> p) {
				// The data as text; callers parse it as JSON.
				answer[0] = data.toString();
				answer[1] = "done";
			}

			public void onFailure(Object data, String u, Map<String, Object> p) {
				answer[1] = "done";
			}
		}).sendRequest(method, url, true, form, null);
		// Waits up to 50 rounds of 100 ms, about 5 s. A timeout or a failure returns null.
		for (int i = 0; i < 50 && answer[1] == null; i++) {
			Screens.idle(100);
		}
		return answer[0];
	}

	/** Logs the user of this (unique) nickname in with the server's third-party login and keeps the session as the app does after login. */
	public static User login(String nickname) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, String> form = new HashMap<String, String>();
		form.put("thirdpartyCode", "QQ");
		// The third-party user id is the nickname, so each distinct nickname is its own user.
		form.put("thirdpartyUserId", nickname);
		form.put("nickname", nickname);
		// The avatar is a 100x100 PNG, given as a file URI.
		form.put("avatar", Uri.fromFile(png(nickname, 0xff3c8fe0, 100, 100)).toString());
		LoginModel model = JSON.parseObject(call(1, AppConfig.USER_LOGIN_URL, form), LoginModel.class);
		assertNotNull(model);
		// Stored under the same keys NeedLoginTest reads the session from.
		ObjectStorage.saveObject(app, "com.jalnevo.xiaoxi.session", model.getSession());
		ObjectStorage.saveObject(app, "com.jalnevo.xiaoxi.user", model.getUser());
		AppConfig.sessionId = model.getSession().getSession_id();
		return model.getUser();
	}

	/** Creates a text topic as the logged-in user. */
	public static void createTopic(String subject, String text) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionId", AppConfig.sessionId);
		form.put("subject", subject);
		form.put("content", text);
		assertNotNull(call(1, AppConfig.TOPIC_CREATE_URL, form));
	}

	/** Its author (by session) deletes the topic with this subject, as from its share dialog. */
	public static void removeTopic(String authorSession, String subject) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionId", authorSession);
		// The cast expects the server to keep topic_id as a String. An unknown subject makes
		// serverTopic return null and throws NullPointerException here.
		form.put("topic_id", (String) serverTopic(subject).get("topic_id"));
		assertNotNull(call(1, AppConfig.TOPIC_REMOVE_URL, form));
	}

	/** A real PNG file of one colour in the app's files. */
	public static File png(String name, int color, int width, int height) throws Exception {
		// The same name overwrites the earlier file.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Opens the home screen on its community tab. */
	public static Activity openHome() throws Exception {
		Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class)
				.putExtra("home_tab_index", 1));
		Screens.idle(1500);
		return home;
	}

	/** Opens the community tab and, from its list, the topic with this subject. */
	public static Activity openFromCommunity(String subject) throws Exception {
		Activity home = openHome();
		// Matches the exact text of a shown TextView; its parent row is what gets the click.
		View row = shown(home.findViewById(R.id.plists_post), subject);
		assertNotNull(subject, row);
		((View) row.getParent()).performClick();
		Activity details = Screens.open(Screens.nextStarted());
		Screens.idle(1500);
		return details;
	}

	/** The logged-in user's topics, as "my topics" loads them. */
	public static ArrayList<Topic> myTopics() throws Exception {
		String data = call(0, AppConfig.BASE_URL + "topic/mylist?sessionId=" + AppConfig.sessionId, null);
		// The data is an object whose topics field holds the list.
		return new ArrayList<Topic>(JSON.parseArray(new JSONObject(data).getString("topics"), Topic.class));
	}

	/** Opens the logged-in user's newest topic from "my topics" of the personal tab. */
	public static Activity openFromMyTopics() throws Exception {
		Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class)
				.putExtra("home_tab_index", 2));
		Screens.idle(1000);
		home.findViewById(R.id.ll_mytopic).performClick();
		Activity mine = Screens.open(Screens.nextStarted());
		Screens.idle(1500);
		// Clicks the first shown topic row.
		shown(mine.findViewById(R.id.plist_post), R.id.lil_topic_item).performClick();
		Activity details = Screens.open(Screens.nextStarted());
		Screens.idle(1500);
		return details;
	}

	/** The first view under root, shown on screen, that has this id (or, for 0, is a TextView with this text). */
	public static View shown(View root, Object idOrText) {
		// A hidden view hides its whole subtree, so nothing under it is searched.
		if (!root.isShown()) {
			return null;
		}
		// An Integer matches getId(), which is autoboxed for equals; a String matches a TextView's
		// text. The search is depth-first in child order.
		if (idOrText.equals(root.getId())
				|| (root instanceof TextView && idOrText.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), idOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The topic with this subject as the server keeps it. */
	public static Map<String, Object> serverTopic(String subject) {
		// Returns the first topic with an equal subject, or null if there is none.
		for (Map<String, Object> t : TestQuanApplication.server.topics()) {
			if (subject.equals(t.get("subject"))) {
				return t;
			}
		}
		return null;
	}

	/** A finger dragging the list from near one end towards the other: up (pull for more) or down (pull to refresh). */
	public static void pull(View list, boolean up) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px from one edge and moves 40 px per step; ten moves cover 400 px. For
		// example, pulling up on a 1000 px list goes from 990 to 590.
		float x = list.getWidth() / 2f, y = up ? list.getHeight() - 10 : 10, step = up ? -40 : 40;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves are 10 ms apart.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		// UP comes at 120 ms, at the last move's position.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}
}
