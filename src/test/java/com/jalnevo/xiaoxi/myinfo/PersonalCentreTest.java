/*
 * Robolectric tests of the personal centre (home tab index 2), the profile editor, the lists of a
 * user's own topics, favourites and comments, and the settings screen. Each test logs in through
 * CommunitySupport, seeds data with call (a form POSTed through BaseRequestHelper with the
 * session), drives screens by clicks and by handing results back to activities, and checks the
 * views and the user's record on the test server. Nearly every wait goes through until, which
 * idles the main looper in 100 ms steps and fails the test if the condition never holds. login
 * sets userId, which server() reads, so each test logs in before anything else.
 */
package com.jalnevo.xiaoxi.myinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.community.CommunitySupport;
import com.jalnevo.xiaoxi.TestQuanApplication;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.community.MyPostActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.ui.view.BirthdayPickerPopup;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.user.UpdateUserInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-18: the personal centre, profile editing, my topics / favourites / comments, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest {

	/**
	 * Set by login and read by server(); it holds the last user logged in.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		Screens.install();
		AppConfig.sessionId = "";
		// The static avatar is cleared so a picture from an earlier test cannot show up.
		AppConfig.avatarBitmap = null;
	}

	@Test
	public void profileChangesShowInPersonalCentreAndOnComments() throws Exception {
		login("小红" + tag());
		// A topic with one comment, so the comment list can later show the new name and avatar.
		String topicId = JSON.parseObject(call("topic/create", "subject", "护肤心得")).getString("topic_id");
		call("post/create", "topic_id", topicId, "content", "写得真好");
		ActivityController<HomeTabActivity> home = home();
		View centre = home.get().getWindow().getDecorView();
		centre.findViewById(R.id.ll_mynickname).performClick();
		final Activity info = Screens.open(Screens.nextStarted());
		// The editor loads the profile asynchronously; wait until the nickname arrives.
		until(() -> text(info, R.id.tv_nickname).length() > 0);
		assertEquals(server().get("nickname"), text(info, R.id.tv_nickname));

		final String newName = "小红改名" + tag();
		rename(info, newName);
		// birthday popup: February 2000 has 29 days, whatever today's date; then 1990-3-8
		info.findViewById(R.id.ll_birthday).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wheels = popup.getContentView();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(100 - (Calendar.getInstance().get(Calendar.YEAR) - 2000));
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(30);
		// Day index 30 would be the 31st, and the popup answers 29, the last day of February 2000.
		// The year index is 100 minus the years since 2000, so it changes each year the test runs.
		assertEquals("2000-2-29", ((BirthdayPickerPopup) popup).getDate());
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(100 - (Calendar.getInstance().get(Calendar.YEAR) - 1990));
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(7);
		wheels.findViewById(R.id.btn_selectbirthday_ok).performClick();
		// Month index 2 and day index 7 give March 8th.
		assertEquals("1990-3-8", text(info, R.id.tv_birthday));
		// avatar from the camera
		info.findViewById(R.id.ll_avatar).performClick();
		// Item 1 of the avatar dialog is the camera, as the IMAGE_CAPTURE action shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = Screens.nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The camera's answer carries the 160x120 red bitmap in the "data" extra.
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Screens.idle(200);
		Screens.show(info);

		info.findViewById(R.id.btn_update_confirm).performClick();
		// Saving finishes the editor, and only then is the server record read.
		waitFor(info);
		Map<String, Object> saved = server();
		assertEquals(newName, saved.get("nickname"));
		assertEquals("1990-3-8", saved.get("birthday"));
		byte[] jpeg = read((String) saved.get("avatar"));
		// The stored avatar begins with the JPEG start-of-image bytes.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// The pause and resume make the centre reload the edited profile.
		home.pause().resume();
		until(() -> newName.equals(((TextView) centre.findViewById(R.id.tv_nickname)).getText().toString()));
		assertEquals(newName, ((TextView) centre.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("1990-3-8", ((TextView) centre.findViewById(R.id.tv_mybirthday)).getText().toString());
		assertRedAvatar((ImageView) centre.findViewById(R.id.img_user));
		Screens.show(home.get());

		// The comment list has exactly one row, the comment posted above.
		Activity posts = open(MyPostActivity.class, R.id.plist_mypost, 1);
		View row = row(posts, R.id.plist_mypost, 0);
		assertEquals(newName, ((TextView) row.findViewById(R.id.tv_comments_user_name)).getText().toString());
		assertEquals("写得真好", ((TextView) row.findViewById(R.id.tv_comments_content)).getText().toString());
		assertRedAvatar((ImageView) row.findViewById(R.id.img_comments_user1));
		Screens.show(posts);
	}

	@Test
	public void birthdayRowOpensTheProfileWhereAGalleryAvatarIsSaved() throws Exception {
		login("小蓝" + tag());
		// The birthday row opens the same profile editor.
		home().get().findViewById(R.id.ll_mybirthday).performClick();
		Intent profile = Screens.nextStarted();
		assertEquals(UpdateUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		final Activity info = Screens.open(profile);
		until(() -> text(info, R.id.tv_nickname).length() > 0);

		// the gallery answers with a media-store row whose file is a blue JPEG
		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DISPLAY_NAME, "blue.jpg");
		media.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A media-store row stands for the gallery's choice, and its file is written as a 200x150
		// blue JPEG.
		Uri row = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		OutputStream out = info.getContentResolver().openOutputStream(row);
		blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		info.findViewById(R.id.ll_avatar).performClick();
		// Item 0 of the avatar dialog is the gallery, as ACTION_PICK shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = Screens.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		info.findViewById(R.id.btn_update_confirm).performClick();
		waitFor(info);
		byte[] saved = read((String) server().get("avatar"));
		Bitmap held = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		int pixel = held.getPixel(held.getWidth() / 2, held.getHeight() / 2);
		// JPEG is lossy, so the centre pixel is checked with margins, not for exact blue.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	@Test
	public void saveWithoutAvatarSavesAndReportsTheServerAnswer() throws Exception {
		login("阿明" + tag());
		final Activity info = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class));
		until(() -> text(info, R.id.tv_nickname).length() > 0);
		String newName = "只改昵称" + tag();
		rename(info, newName);
		info.findViewById(R.id.btn_update_confirm).performClick();
		waitFor(info);
		assertEquals(newName, server().get("nickname"));

		// a session that the server no longer knows: its message shows and the screen stays usable
		final Activity again = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class));
		until(() -> text(again, R.id.tv_nickname).length() > 0);
		// Logging out on the server ends the session while the app still sends it.
		call("user/logout");
		again.findViewById(R.id.btn_update_confirm).performClick();
		// The server's message shows, and the screen stays open with its progress dialog gone.
		until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myTopicsFavouritesAndCommentsListWhatTheUserMade() throws Exception {
		login("小林" + tag());
		// rows 0 makes open wait for the empty view; a new user has no topics.
		Activity topics = open(MyTopicListActivity.class, R.id.plist_post, 0);
		assertTrue(topics.findViewById(R.id.lil_nonetdata).isShown());
		assertEquals("你还没有发过话题", text(topics, R.id.tv_talk));
		Screens.show(topics);
		// Opened while empty and kept, so it can be revisited after a favourite is added.
		final Activity noFavourites = open(MyFavoriteActivity.class, R.id.plist_post, 0);

		String first = null;
		// Eleven topics, one more than the first page of ten seen below; first keeps the id of
		// topic 1.
		for (int i = 1; i <= 11; i++) {
			String id = JSON.parseObject(call("topic/create", "subject", "话题" + i)).getString("topic_id");
			first = first == null ? id : first;
		}
		call("favorite/batchAdd", "topicIds", first);
		// Leaving and coming back reloads the list and picks up the new favourite.
		returnTo(noFavourites);
		until(() -> count(noFavourites, R.id.plist_post) == 1);
		assertFalse(noFavourites.findViewById(R.id.lil_nonetdata).isShown());
		call("post/create", "topic_id", first, "content", "第一条评论");
		call("post/create", "topic_id", first, "content", "第二条评论");

		final Activity mine = open(MyTopicListActivity.class, R.id.plist_post, 10);
		// Newest first: topic 11 heads the first page.
		assertEquals("话题11", text(row(mine, R.id.plist_post, 0), R.id.tv_post_title));
		pullUp((PullToRefreshListView) mine.findViewById(R.id.plist_post));
		until(() -> count(mine, R.id.plist_post) == 11);
		ListView page = ((PullToRefreshListView) mine.findViewById(R.id.plist_post)).getRefreshableView();
		// Header views come before the rows, so the 11th row is at headers + 10.
		assertEquals("话题1", ((Topic) page.getItemAtPosition(page.getHeaderViewsCount() + 10)).getSubject());
		// at the end of the list, out and back: the first page again, and the rest loads on pulling up
		pullUp((PullToRefreshListView) mine.findViewById(R.id.plist_post));
		until(() -> page.getFooterViewsCount() == 2);
		returnTo(mine);
		// Coming back reloads only the first page of ten.
		until(() -> count(mine, R.id.plist_post) == 10);
		pullUp((PullToRefreshListView) mine.findViewById(R.id.plist_post));
		until(() -> count(mine, R.id.plist_post) == 11);
		Screens.show(mine);

		Activity favourites = open(MyFavoriteActivity.class, R.id.plist_post, 1);
		assertEquals("我的收藏", text(favourites, R.id.tv_title));
		assertEquals("话题1", text(row(favourites, R.id.plist_post, 0), R.id.tv_post_title));

		final Activity posts = open(MyPostActivity.class, R.id.plist_mypost, 2);
		assertEquals("第二条评论", text(row(posts, R.id.plist_mypost, 0), R.id.tv_comments_content));
		// A long press on a comment opens the delete dialog.
		row(posts, R.id.plist_mypost, 0).findViewById(R.id.lil_post_item).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_post_delete).performClick();
		until(() -> count(posts, R.id.plist_mypost) == 1);
		assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
		// The server agrees: only the first comment is left.
		JSONArray left = JSON.parseArray(call("post/mylist"));
		assertEquals(1, left.size());
		assertEquals("第一条评论", left.getJSONObject(0).getString("content"));
		Screens.show(posts);
	}

	@Test
	public void settingsClearCacheUpdateAndLogOut() throws Exception {
		login("小周" + tag());
		Activity set = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
		Screens.show(set);
		// no SD card under Robolectric: the image cache is the app's cache dir
		final File cached = new File(set.getCacheDir(), "cache.jpg");
		new FileOutputStream(cached).close();
		set.findViewById(R.id.ll_clean).performClick();
		// Clearing runs in the background; wait until the file is gone and a toast has shown.
		until(() -> !cached.exists() && ShadowToast.shownToastCount() > 0);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		// Release 1.0 is not newer, so nothing starts.
		TestQuanApplication.server.setAppRelease("1.0", "", new byte[] { 1 }, false);
		set.findViewById(R.id.ll_update_version).performClick();
		until(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());

		// a 25 MB package: the progress must run to 100 %
		byte[] apk = new byte[25 * 1024 * 1024 + 123];
		new java.util.Random(7).nextBytes(apk);
		TestQuanApplication.server.setAppRelease("9.1", "修复已知问题", apk, false);
		set.findViewById(R.id.ll_update_version).performClick();
		Activity update = Screens.open(started());
		assertTrue(Screens.texts(update).contains("修复已知问题"));
		Screens.show(update);
		update.findViewById(R.id.btn_dialog_ok).performClick();
		// Confirming downloads the package and starts an ACTION_VIEW install of it.
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("100%", text(update, R.id.tv_download_percent));

		// Logging out empties the app's session. The old one is put back just long enough to see
		// the server now refuses it (call returns null), then emptied again.
		String session = AppConfig.sessionId;
		set.findViewById(R.id.ll_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(set.isFinishing());
		assertEquals("", AppConfig.sessionId);
		AppConfig.sessionId = session;
		until(() -> call("user/view") == null);
		AppConfig.sessionId = "";

		View centre = home().get().getWindow().getDecorView();
		// Logged out, the centre shows an empty nickname and birthday.
		assertEquals("", ((TextView) centre.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("", ((TextView) centre.findViewById(R.id.tv_mybirthday)).getText().toString());
		// A topic row opens a screen that, with no session, starts LoginActivity with
		// from_request_login_base set.
		centre.findViewById(R.id.ll_mytopic).performClick();
		Screens.open(Screens.nextStarted());
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("from_request_login_base", false));
	}

	// ---- helpers ----

	/** The nickname screen, as the user fills it in, and its answer back to the profile screen. */
	private static void rename(Activity info, String name) throws Exception {
		info.findViewById(R.id.ll_nickname).performClick();
		Intent intent = Screens.nextStarted();
		Activity nick = Screens.open(intent);
		((TextView) nick.findViewById(R.id.edt_nickname)).setText(name);
		nick.findViewById(R.id.btn_title_right).performClick();
		// Hands the nickname screen's result to the profile screen, as returning from it would.
		shadowOf(info).receiveResult(intent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
	}

	private static String tag() {
		// Six characters of a random UUID keep nicknames apart between tests.
		return UUID.randomUUID().toString().substring(0, 6);
	}

	/** Logs in over the app's request path and keeps the session as the app does after a login. */
	private void login(String nickname) throws Exception {
		userId = CommunitySupport.login(nickname).getUser_id();
	}

	/** POSTs a form (with the session) through BaseRequestHelper; the answer's data, or null when it failed. */
	private static String call(String path, String... keysAndValues) throws Exception {
		// result[0] holds the answer's data, and result[1] is the done mark that every callback
		// sets.
		final String[] result = new String[2];
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionId", AppConfig.sessionId);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		new BaseRequestHelper(RuntimeEnvironment.getApplication(), new RequestCallback() {
			public void onSuccess(Object data, String url, Map<String, Object> extras) {
				result[0] = data.toString();
				result[1] = "done";
			}

			public void onFailure(Object msg, String url, Map<String, Object> extras) {
				result[1] = "done";
			}

			public boolean onNeedLogin(int m, Object l, String url, Map<String, String> f, Map<String, Object> e) {
				result[1] = "done";
				return true;
			}
		}).sendRequest(1, AppConfig.BASE_URL + path, true, form, null);
		// Waits up to 5 s; on failure, a login demand or a timeout, result[0] stays null.
		for (int i = 0; i < 50 && result[1] == null; i++) {
			Screens.idle(100);
		}
		return result[0];
	}

	private Map<String, Object> server() {
		return TestQuanApplication.server.user(userId);
	}

	private static ActivityController<HomeTabActivity> home() throws Exception {
		// Tab index 2 is the personal centre; setup runs the full lifecycle, and the idle lets its
		// first load answer.
		ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class,
				new Intent().putExtra("home_tab_index", 2)).setup();
		Screens.idle(1000);
		return home;
	}

	/** Opens a list screen and waits for its first answer: the given number of rows, or the empty view. */
	private static Activity open(Class<? extends Activity> cls, final int listId, final int rows) throws Exception {
		final Activity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), cls));
		// rows 0 means waiting for the empty view; otherwise it waits for exactly that many rows.
		until(() -> rows == 0 ? activity.findViewById(R.id.lil_nonetdata).isShown() : count(activity, listId) == rows);
		return activity;
	}

	/** The user leaves the screen and comes back to it. */
	private static void returnTo(Activity activity) {
		// Pause and resume without a stop, so the screen's resume-time reload runs.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
	}

	private static void waitFor(final Activity finishing) throws Exception {
		until(() -> finishing.isFinishing());
	}

	/** Runs the main looper (and lets the network threads answer) until the condition holds, at most 20 s. */
	private static void until(Condition condition) throws Exception {
		// Checked once before idling, so a condition that already holds returns at once; 200 steps
		// of 100 ms make 20 s.
		boolean holds = condition.holds();
		for (int i = 0; i < 200 && !holds; i++) {
			Screens.idle(100);
			holds = condition.holds();
		}
		assertTrue(holds);
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/** The next activity the app starts. */
	private static Intent started() throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment in the condition keeps the intent that made it true.
		until(() -> (next[0] = Screens.nextStarted()) != null);
		return next[0];
	}

	/** The user's gesture at the end of a list: scroll to its last row, then drag up and let go. */
	private static void pullUp(PullToRefreshListView view) throws Exception {
		ListView list = view.getRefreshableView();
		// Selects the last row before the footers: getCount 12 with 1 footer selects position 10.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		Screens.idle(300);
		// The gesture starts 10 px above the bottom edge, and 100 moves of 4 px carry it 400 px up
		// before the release.
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 100; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 2, MotionEvent.ACTION_MOVE, x, y - i * 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	private static int count(Activity activity, int id) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// Adapter count less headers and footers: 12 with 1 header and 1 footer leaves 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(Activity activity, int id, int index) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// Child views are numbered from the first visible position: with 1 header, index 0 and
		// nothing scrolled, this is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The picture the camera gave (all red) is what the view shows. */
	private static void assertRedAvatar(final ImageView view) throws Exception {
		until(() -> {
			// With no bitmap the pixel is 0, which fails the red test, so until keeps polling.
			Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
			int pixel = shown == null ? 0 : shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
		});
	}

	private static byte[] read(String url) throws Exception {
		// Fetches the avatar from the URL the server stored.
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void aProfileThatFailedToReloadAfterEditingLoadsOnTheNextVisit() throws Exception {
		login("小白" + tag());
		ActivityController<HomeTabActivity> home = home();
		final View centre = home.get().getWindow().getDecorView();
		centre.findViewById(R.id.ll_mynickname).performClick();
		Intent editor = Screens.nextStarted();
		final String newName = "小白改名" + tag();
		// The name changes on the server only, so the centre can learn it only by reloading.
		call("user/updateUser", "nickname", newName);
		// back from the editor while the server is down: the reload fails
		TestQuanApplication.server.setDown(true);
		try {
			home.pause();
			// The editor's result arrives while the server is down, so the reload it sets off
			// fails with the network toast.
			shadowOf(home.get()).receiveResult(editor, Activity.RESULT_OK, new Intent());
			home.resume();
			until(() -> ShadowToast.showedToast("网络连接失败，请检查网络"));
		} finally {
			// The server comes back even if the wait fails, because the other tests share it.
			TestQuanApplication.server.setDown(false);
		}
		// The next visit reloads the profile and shows the new name.
		home.pause().resume();
		until(() -> newName.equals(((TextView) centre.findViewById(R.id.tv_nickname)).getText().toString()));
	}
}
