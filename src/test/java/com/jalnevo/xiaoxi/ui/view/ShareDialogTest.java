package com.jalnevo.xiaoxi.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.TestQuanApplication;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.community.CommunitySupport;
import com.jalnevo.xiaoxi.community.TopicDetailsActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	@Before
	public void setUp() throws Exception {
		Screens.install();
		AppConfig.sessionId = "";
		UMSocialService.lastSharePlatform = null;
		UMSocialService.lastShareMedia = null;
	}

	private static Dialog shareDialog(Activity details) {
		details.findViewById(R.id.btn_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		return dialog;
	}

	@Test
	public void shareFavouriteReportThenTheAuthorDeletes() throws Exception {
		String tag = Long.toString(System.nanoTime());
		String subject = "A的帖子" + tag;
		CommunitySupport.login("A" + tag);
		CommunitySupport.createTopic(subject, "分享我的护肤心得");
		Topic topic = CommunitySupport.myTopics().get(0);
		User b = CommunitySupport.login("B" + tag);
		Activity details = CommunitySupport.openFromCommunity(subject);

		// share to WeChat through the Umeng share service
		shareDialog(details).findViewById(R.id.btn_share_wx).performClick();
		Screens.idle(500);
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastSharePlatform);
		assertEquals(subject, ((BaseShareContent) UMSocialService.lastShareMedia).getTitle());
		assertEquals(AppConfig.BASE_URL + "topicPage/view?topicId=" + topic.getTopic_id(),
				((BaseShareContent) UMSocialService.lastShareMedia).getTargetUrl());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// favourite it
		Button favourite = (Button) shareDialog(details).findViewById(R.id.btn_topic_edit);
		assertEquals("收藏", favourite.getText().toString());
		favourite.performClick();
		Screens.idle(1500);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(topic.getTopic_id(), new JSONObject(CommunitySupport.call(0, AppConfig.BASE_URL
				+ "favorite/list?sessionId=" + AppConfig.sessionId, null)).getJSONArray("topics").getJSONObject(0).getString("topic_id"));
		assertEquals("已收藏", ((Button) shareDialog(details).findViewById(R.id.btn_topic_edit)).getText().toString());

		// report it, after the confirmation
		Button report = (Button) shareDialog(details).findViewById(R.id.btn_topic_delete);
		assertEquals("投诉", report.getText().toString());
		report.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.tv_backup_delete).performClick();
		Screens.idle(1500);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		boolean reported = false;
		for (Map<String, Object> r : TestQuanApplication.server.reports()) {
			reported |= topic.getTopic_id().equals(r.get("topic_id")) && b.getUser_id().equals(r.get("user_id"));
		}
		assertTrue(reported);

		// A opens it from "my topics" and deletes it from the share dialog
		CommunitySupport.login("A" + tag);
		Activity own = CommunitySupport.openFromMyTopics();
		assertTrue(own instanceof TopicDetailsActivity);
		Dialog ownDialog = shareDialog(own);
		assertEquals("编辑", ((Button) ownDialog.findViewById(R.id.btn_topic_edit)).getText().toString());
		ownDialog.findViewById(R.id.btn_topic_delete).performClick();
		Screens.idle(1500);
		assertTrue(own.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CommunitySupport.myTopics().isEmpty());
		for (Map<String, Object> t : TestQuanApplication.server.topics()) {
			assertFalse(subject.equals(t.get("subject")));
		}
		CommunitySupport.login("B" + tag);
		assertFalse(Screens.texts(CommunitySupport.openHome()).contains(subject));
	}

	@Test
	public void aFavouriteThatFailsLeavesTheTopicNotFavoured() throws Exception {
		String tag = Long.toString(System.nanoTime());
		String subject = "C的帖子" + tag;
		CommunitySupport.login("C" + tag);
		String author = AppConfig.sessionId;
		CommunitySupport.createTopic(subject, "很快会删掉");
		CommunitySupport.login("D" + tag);
		Activity details = CommunitySupport.openFromCommunity(subject);

		CommunitySupport.removeTopic(author, subject);
		shareDialog(details).findViewById(R.id.btn_topic_edit).performClick();
		Screens.idle(1500);
		assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("收藏", ((Button) shareDialog(details).findViewById(R.id.btn_topic_edit)).getText().toString());
	}
}
