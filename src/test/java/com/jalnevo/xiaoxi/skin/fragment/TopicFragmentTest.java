/*
 * Robolectric test of the community tab. Two users with unique names are created through
 * CommunitySupport: A posts and B browses. The test drives the tab's new and followed lists, the
 * praise and follow buttons, pull-up loading and pull-down refresh. Results are read from the
 * fragment's topics list, its list footers and the server's copy of a topic. The nanoTime tag
 * keeps each run's users and subjects apart from earlier data.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.community.CommunitySupport;
import com.jalnevo.xiaoxi.community.TopicDetailsActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

	@Before
	public void setUp() throws Exception {
		Screens.install();
		AppConfig.sessionId = "";
	}

	/**
	 * The fragment is found by the tag it was added under; with a wrong tag this returns null and
	 * the test fails at its first use.
	 */
	private static TopicFragment communityTab(Activity home) {
		return (TopicFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("社区");
	}

	@Test
	public void praiseAndFollowFromTheListSeeFollowedTopicsRefreshAndPullPastTheEnd() throws Exception {
		String tag = Long.toString(System.nanoTime());
		User a = CommunitySupport.login("A" + tag);
		CommunitySupport.createTopic("A的第一帖" + tag, "第一帖的内容");
		CommunitySupport.createTopic("A的第二帖" + tag, "第二帖的内容");
		CommunitySupport.login("B" + tag);

		Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class)
				.putExtra("home_tab_index", 1));
		Screens.idle(1500);
		TopicFragment tab = communityTab(home);
		// B follows nobody yet, so the followed list is empty.
		home.findViewById(R.id.tv_loop_title).performClick();
		Screens.idle(1500);
		assertTrue(home.findViewById(R.id.lil_nonetdata).isShown());
		assertTrue(Screens.texts(home).contains("你关注的人还没有发帖哦"));
		Screens.show(home);
		home.findViewById(R.id.tv_new_title).performClick();
		Screens.idle(1500);
		// Newest first: A's second post leads, and "0" marks its author as not followed by B.
		assertEquals("A的第二帖" + tag, tab.topics.get(0).getSubject());
		assertEquals("0", tab.topics.get(0).getIs_loop());
		Screens.show(home);

		ListView list = tab.listView.getRefreshableView();
		// Child 1 shows topics[0], A's second post, as the server's praise count on that post
		// confirms.
		View row = list.getChildAt(1);
		row.findViewById(R.id.img_post_love).performClick();
		Screens.idle(1000);
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_post_love_num)).getText().toString());
		assertEquals(1, CommunitySupport.serverTopic("A的第二帖" + tag).get("praises"));
		row.findViewById(R.id.btn_add_attention).performClick();
		Screens.idle(1000);
		// Index 1 is A's first post, not the tapped one, so the follow marks every topic by A.
		assertEquals("1", tab.topics.get(1).getIs_loop());

		home.findViewById(R.id.tv_loop_title).performClick();
		Screens.idle(1500);
		// After the follow, the followed list holds both of A's posts.
		assertEquals(2, tab.topics.size());
		assertEquals(a.getUser_id(), tab.topics.get(1).getUser_id());
		Screens.show(home);

		// Pulled past the end: there is nothing more to load, so the list stays at two topics.
		CommunitySupport.pull(tab.listView, true);
		Screens.idle(2500);
		assertEquals(2, tab.topics.size());
		// The end-of-list footer is added as a second footer.
		assertEquals(2, list.getFooterViewsCount());
		assertTrue(Screens.texts(home).contains("没有更多了"));
		Screens.show(home);

		CommunitySupport.login("A" + tag);
		CommunitySupport.createTopic("A的第三帖" + tag, "第三帖的内容");
		CommunitySupport.login("B" + tag);
		// Pulled from the top: the refresh puts A's third post first and takes the extra footer
		// away again.
		CommunitySupport.pull(tab.listView, false);
		Screens.idle(1500);
		assertEquals(3, tab.topics.size());
		assertEquals("A的第三帖" + tag, tab.topics.get(0).getSubject());
		assertEquals(1, list.getFooterViewsCount());

		// Child 1 again shows the first topic, and tapping its item area opens that topic's
		// details.
		list.getChildAt(1).findViewById(R.id.lil_topic_item).performClick();
		Intent details = Screens.nextStarted();
		assertEquals(TopicDetailsActivity.class.getName(), details.getComponent().getClassName());
	}
}
