/*
 * Robolectric tests that drive the topic details screen through clicks and check its toasts,
 * visible texts and the server's topic record from CommunitySupport.serverTopic. A test usually
 * creates a topic as one user, logs in as another, opens the topic from the community list and
 * then comments, praises, follows, or loses login, the topic or the network. Names carry a
 * nanoTime tag so each test finds only its own topic. The comment helper is the one path for
 * sending, and it waits long enough for the request and its toast to finish.
 */
package com.jalnevo.xiaoxi.community;

import static com.jalnevo.xiaoxi.community.CommunitySupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.user.LoginTest;
import com.jalnevo.xiaoxi.util.ObjectStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TopicDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		Screens.install();
		// AppConfig.sessionId is static, so each test starts logged out until it logs in itself.
		AppConfig.sessionId = "";
	}

	/**
	 * Types the text, presses send and idles 1.5 s so the request, the toast and any screen change
	 * are done before the caller asserts.
	 */
	private static void comment(Activity details, String text) throws Exception {
		((EditText) details.findViewById(R.id.edt_post_content)).setText(text);
		details.findViewById(R.id.btn_send_post).performClick();
		Screens.idle(1500);
	}

	@Test
	public void commentPraiseAndFollowOnTheTopicPage() throws Exception {
		// The tag makes the subject and nicknames unique, so openFromCommunity finds this test's
		// topic and no older one.
		String tag = Long.toString(System.nanoTime());
		String subject = "A的帖子" + tag;
		CommunitySupport.login("A" + tag);
		CommunitySupport.createTopic(subject, "大家好，这是正文");
		// B is the reader who comments and praises, and A is the author; b is kept to check the
		// name on B's comment row later.
		User b = CommunitySupport.login("B" + tag);

		Activity details = CommunitySupport.openFromCommunity(subject);
		List<String> texts = Screens.texts(details);
		assertTrue(texts.contains(subject));
		assertTrue(texts.contains("大家好，这是正文"));
		assertTrue(texts.contains("0人赞过"));

		// A comment of spaces alone counts as empty: a toast and no request, as the reply count of
		// 2 below shows.
		comment(details, "   ");
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		comment(details, "第一条评论");
		assertEquals("评论发表成功！", ShadowToast.getTextOfLatestToast());
		// A successful send empties the input box.
		assertEquals("", ((EditText) details.findViewById(R.id.edt_post_content)).getText().toString());
		comment(details, "第二条评论");
		// Only the two real comments reached the server.
		assertEquals(2, CommunitySupport.serverTopic(subject).get("replies"));

		// praise: the count rises and B's avatar joins the praisers; then taken back
		View love = shown(details.getWindow().getDecorView(), R.id.img_topic_detail_love);
		love.performClick();
		// Checked before idling: the count rises at once, before the server answers.
		assertNotNull(shown(details.getWindow().getDecorView(), "1人赞过"));
		Screens.idle(1500);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CommunitySupport.serverTopic(subject).get("praises"));
		ImageView praiser = (ImageView) shown(details.getWindow().getDecorView(), R.id.img_user1);
		assertNotNull(praiser.getDrawable());
		Screens.show(details);
		love.performClick();
		Screens.idle(1500);
		assertNotNull(shown(details.getWindow().getDecorView(), "0人赞过"));
		// shown finds nothing once the praise is taken back, so B's avatar has left the praisers.
		assertNull(shown(details.getWindow().getDecorView(), R.id.img_user1));
		assertEquals(0, CommunitySupport.serverTopic(subject).get("praises"));

		// follow the author from the topic page
		shown(details.getWindow().getDecorView(), R.id.btn_add_attention).performClick();
		Screens.idle(1500);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// back, and in again: the comments show, newest first
		details.findViewById(R.id.btn_back).performClick();
		// The back button finishes the page; opening it again reloads the comments from the
		// server.
		assertTrue(details.isFinishing());
		details = CommunitySupport.openFromCommunity(subject);
		texts = Screens.texts(details);
		assertTrue(texts.indexOf("第二条评论") >= 0);
		// Newest first: the second comment comes before the first in the text order.
		assertTrue(texts.indexOf("第二条评论") < texts.indexOf("第一条评论"));
		// The first comment row belongs to B, the commenter, and not to the author.
		assertEquals(b.getNickname(), ((TextView) shown(details.getWindow().getDecorView(), R.id.tv_comments_user_name)).getText().toString());
		Screens.show(details);
	}

	@Test
	public void loggedOutReaderReadsATopicAndCommentsAfterLogin() throws Exception {
		String tag = Long.toString(System.nanoTime());
		String subject = "C的帖子" + tag;
		CommunitySupport.login("C" + tag);
		CommunitySupport.createTopic(subject, "没登录也能看");
		// Deleting the stored session and user and emptying sessionId leaves the app logged out,
		// while the topic stays on the server.
		ObjectStorage.delete(RuntimeEnvironment.getApplication(), "com.jalnevo.xiaoxi.session");
		ObjectStorage.delete(RuntimeEnvironment.getApplication(), "com.jalnevo.xiaoxi.user");
		AppConfig.sessionId = "";

		Activity details = CommunitySupport.openFromCommunity(subject);
		assertTrue(Screens.texts(details).contains("没登录也能看"));
		comment(details, "登录后再发");
		// Sending while logged out opens LoginActivity for a result instead of posting, so the
		// reply count stays 0.
		IntentForResult toLogin = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(0, CommunitySupport.serverTopic(subject).get("replies"));
		LoginTest.thirdpartyLogin(Screens.open(toLogin.intent), R.id.btn_login_qq);
		// Handing RESULT_OK back to the details page makes it send the held comment; until polls
		// because the post is asynchronous.
		shadowOf(details).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		LoginTest.until(() -> "评论发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, CommunitySupport.serverTopic(subject).get("replies"));
	}

	@Test
	public void praiseWithTheBarAtTheTopOfTheList() throws Exception {
		String tag = Long.toString(System.nanoTime());
		String subject = "D的帖子" + tag;
		CommunitySupport.login("D" + tag);
		CommunitySupport.createTopic(subject, "正文");
		String topicId = (String) CommunitySupport.serverTopic(subject).get("topic_id");
		// Eight comments posted straight through CommunitySupport.call make the list long enough
		// to scroll past its first rows.
		for (int i = 0; i < 8; i++) {
			Map<String, String> form = new HashMap<String, String>();
			form.put("sessionId", AppConfig.sessionId);
			form.put("topic_id", topicId);
			form.put("content", "评论" + i);
			assertNotNull(CommunitySupport.call(1, AppConfig.POST_CREATE_URL, form));
		}

		Activity details = CommunitySupport.openFromCommunity(subject);
		ListView list = ((PullToRefreshListView) details.findViewById(R.id.plist_post_detail)).getRefreshableView();
		// Scrolling to position 3 puts the praise bar in the list's first visible row, as the
		// test's name says.
		list.setSelection(3);
		Screens.idle(500);
		assertEquals(3, list.getFirstVisiblePosition());
		shown(list, R.id.img_topic_detail_love).performClick();
		Screens.idle(1500);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// getChildAt(0) is the first visible row, the one holding the bar, and its count must show
		// the praise.
		assertNotNull(shown(list.getChildAt(0), "1人赞过"));
		ImageView praiser = (ImageView) shown(list.getChildAt(0), R.id.img_user1);
		// The praiser's avatar loads asynchronously, so it is polled for.
		LoginTest.until(() -> praiser.getDrawable() != null);
		Screens.show(details);
	}

	@Test
	public void aPlainMiddleParagraphThenTheTopicGoneAndNoNetwork() throws Exception {
		String tag = Long.toString(System.nanoTime());
		String subject = "E的帖子" + tag;
		CommunitySupport.login("E" + tag);
		// The author's session is kept before switching to F, so removeTopic can act as the author
		// later.
		String author = AppConfig.sessionId;
		CommunitySupport.createTopic(subject, "第一段" + AppConfig.separatorB + "第二段");
		CommunitySupport.login("F" + tag);
		Activity home = CommunitySupport.openHome();
		((View) shown(home.findViewById(R.id.plists_post), subject).getParent()).performClick();
		// Built by hand with a controller so the test can pause and resume this page later.
		ActivityController<TopicDetailsActivity> page = Robolectric.buildActivity(TopicDetailsActivity.class, Screens.nextStarted()).setup();
		Screens.idle(1500);
		Activity details = page.get();
		// separatorB splits the body, and the two parts show as separate texts.
		assertTrue(Screens.texts(details).containsAll(Arrays.asList("第一段", "第二段", "0人赞过")));

		// the author deletes it meanwhile: the comment fails, the page and the typed comment stay
		CommunitySupport.removeTopic(author, subject);
		comment(details, "还在吗");
		assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
		// A failed comment keeps the page open and the typed text in the box.
		assertFalse(details.isFinishing());
		assertEquals("还在吗", ((EditText) details.findViewById(R.id.edt_post_content)).getText().toString());

		// back on the page without network, a pull for more comments
		shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page.pause().resume();
		assertEquals("没有联网。。。", ShadowToast.getTextOfLatestToast());
		// Pulling the list while offline must not close the page.
		CommunitySupport.pull(details.findViewById(R.id.plist_post_detail), true);
		Screens.idle(1000);
		assertFalse(details.isFinishing());
	}
}
