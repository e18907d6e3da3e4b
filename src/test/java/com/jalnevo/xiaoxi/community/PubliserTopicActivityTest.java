/*
 * Robolectric tests that publish a topic with cropped pictures, then edit it, and check that a
 * failed upload ends the wait. Users and topics come from CommunitySupport against the test
 * server. pickAndCrop drives the gallery and the app's cropper. pictures reads the colour of each
 * shown topic picture, and page scrolls a topic page row by row to collect every text and picture.
 * Native graphics mode makes bitmaps hold real pixels, so colours can be compared.
 */
package com.jalnevo.xiaoxi.community;

import static com.jalnevo.xiaoxi.community.CommunitySupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.TestQuanApplication;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.user.ClipPictureActivity;
import com.jalnevo.xiaoxi.user.LoginTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PubliserTopicActivityTest {

	/** a first paragraph longer than the screen: the page shows its pictures only when scrolled down */
	static final String FIRST = "第一段：" + new String(new char[20]).replace("\0", "早晚清洁很重要，洗完马上涂保湿乳液。");
	static final String SECOND = "第二段：防晒一年四季都要做。";
	/**
	 * The expected colours already have the low four bits of each channel set, matching the mask
	 * applied in pictures.
	 */
	static final Integer RED = 0xffff0f0f, BLUE = 0xff0f0fff, GREEN = 0xff0fff0f;

	@Before
	public void setUp() throws Exception {
		Screens.install();
		AppConfig.sessionId = "";
	}

	/** Picks a PNG file in the gallery the app opens, and crops it in the app's cropper. */
	private static void pickAndCrop(Activity publisher, String name, int color) throws Exception {
		// The photo button is expected to start a gallery pick for a result, which the shadow
		// records instead of launching.
		publisher.findViewById(R.id.img_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(publisher).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.fromFile(CommunitySupport.png(name, color, 640, 480));
		// A real 640 by 480 PNG of one colour is returned as the picked file.
		shadowOf(publisher).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(publisher).getNextStartedActivityForResult();
		// After the pick, the app must start its cropper for a result on that same file.
		assertEquals(picked, crop.intent.getData());
		Activity cropper = Screens.open(crop.intent);
		assertTrue(cropper instanceof ClipPictureActivity);
		Screens.idle(200);
		// Screens.show is called before the crop is confirmed, so the crop is done on a shown
		// screen.
		Screens.show(cropper);
		cropper.findViewById(R.id.sure).performClick();
		assertTrue(cropper.isFinishing());
		// The cropper's own result code and intent are passed back, so the publisher receives
		// whatever the cropper actually produced.
		shadowOf(publisher).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** The colour at the middle of each picture shown on a screen, in order. */
	private static List<Integer> pictures(View root) {
		List<Integer> colors = new ArrayList<Integer>();
		// Only shown ImageViews with the topic picture ids and a bitmap count, so icons and hidden
		// rows are skipped.
		if (root.isShown() && root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable
				&& (root.getId() == R.id.img_post || root.getId() == R.id.img_publiser)) {
			Bitmap b = ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap();
			// Sampling the centre avoids edges, and OR-ing 0x0f0f0f hides small channel drift from
			// scaling or compression. For example, pure red 0xffff0000 becomes 0xffff0f0f, which
			// is RED, and a sample of 0xfffe0203 gives the same.
			colors.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0x0f0f0f);
		} else if (root.isShown() && root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				colors.addAll(pictures(((ViewGroup) root).getChildAt(i)));
			}
		}
		return colors;
	}

	/** What a topic page shows (texts, picture colours), read row by row as it is scrolled down. */
	private static List<Object> page(Activity details) throws Exception {
		List<Object> seen = new ArrayList<Object>();
		// The inner ListView of the pull-to-refresh wrapper holds the topic's rows.
		ListView list = ((PullToRefreshListView) details.findViewById(R.id.plist_post_detail)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			// Selecting each row scrolls it into view, so rows below the long first paragraph get
			// laid out and their pictures load.
			list.setSelection(i);
			// Gives each picture time to load before reading.
			Screens.idle(700);
			// Rows stay visible across several selections, so entries repeat. Callers check only
			// with contains and containsAll.
			seen.addAll(Screens.texts(details));
			seen.addAll(pictures(details.getWindow().getDecorView()));
		}
		Screens.show(details);
		return seen;
	}

	@Test
	public void publishWithTwoPicturesThenEditIt() throws Exception {
		// A suffix from the clock keeps the nicknames and subjects of different runs apart on the
		// server.
		String tag = Long.toString(System.nanoTime() % 100000);
		String subject = "护肤心得" + tag;
		CommunitySupport.login("A" + tag);
		Activity home = CommunitySupport.openHome();
		home.findViewById(R.id.btn_analysis).performClick();
		Activity publisher = Screens.open(Screens.nextStarted());
		assertTrue(publisher instanceof PubliserTopicActivity);

		// an empty or a too long subject is refused
		((EditText) publisher.findViewById(R.id.tv_publiser_context)).setText(FIRST);
		publisher.findViewById(R.id.btn_publiser).performClick();
		// The subject is still empty at this point.
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) publisher.findViewById(R.id.tv_publiser_title)).setText("标题有十六个字长长长长长长长长长");
		publisher.findViewById(R.id.btn_publiser).performClick();
		assertEquals("标题不能超过15个字！", ShadowToast.getTextOfLatestToast());
		((EditText) publisher.findViewById(R.id.tv_publiser_title)).setText(subject);
		pickAndCrop(publisher, "red" + tag, 0xffff0000);
		pickAndCrop(publisher, "blue" + tag, 0xff0000ff);
		ViewGroup items = (ViewGroup) publisher.findViewById(R.id.lv_publiser);
		assertEquals(2, items.getChildCount());
		((EditText) items.getChildAt(1).findViewById(R.id.tv_publiser_content)).setText(SECOND);
		Screens.idle(200);
		// The blue picture, picked second, is listed above the red one, so new pictures are added
		// at the top.
		assertEquals(Arrays.asList(BLUE, RED), pictures(publisher.getWindow().getDecorView()));
		Screens.show(publisher);
		publisher.findViewById(R.id.btn_publiser).performClick();
		// Publishing uploads the pictures and the topic, so the wait is long before the toast is
		// checked.
		Screens.idle(3000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(publisher.isFinishing());

		// in the community list, and on its page with both pictures as the server serves them
		List<Object> seen = page(CommunitySupport.openFromCommunity(subject));
		// Both paragraphs and both colours must appear on the page served back from the server.
		assertTrue(seen.containsAll(Arrays.asList(FIRST, SECOND, BLUE, RED)));

		// edit it from its share dialog (as its author sees it from "my topics"): drop a picture, change the text
		Activity details = CommunitySupport.openFromMyTopics();
		details.findViewById(R.id.btn_share).performClick();
		// The share dialog offers edit for the author's own topic.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_topic_edit).performClick();
		Activity editor = Screens.open(Screens.nextStarted());
		assertTrue(editor instanceof UpdatePubliserTopicActivity);
		Screens.idle(1500);
		assertEquals(subject, ((EditText) editor.findViewById(R.id.tv_publiser_title)).getText().toString());
		// The editor loads the saved topic with its pictures in the same order as when it was
		// published.
		assertEquals(Arrays.asList(BLUE, RED), pictures(editor.getWindow().getDecorView()));
		Screens.show(editor);
		items = (ViewGroup) editor.findViewById(R.id.lv_publiser);
		// The second row holds the red picture, so deleting it leaves only blue.
		items.getChildAt(1).findViewById(R.id.img_publiser_delete).performClick();
		// a photo from the camera, added at the top
		editor.findViewById(R.id.img_camera).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff00ff00);
		// The camera answer carries the photo as a bitmap in the "data" extra, the form a
		// thumbnail capture returns.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Screens.idle(500);
		// The green camera photo is added at the top, above blue.
		assertEquals(Arrays.asList(GREEN, BLUE), pictures(editor.getWindow().getDecorView()));
		((EditText) editor.findViewById(R.id.tv_publiser_context)).setText("第一段：改过了。");
		editor.findViewById(R.id.btn_publiser).performClick();
		Screens.idle(3000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		seen = page(CommunitySupport.openFromCommunity(subject));
		assertTrue(seen.containsAll(Arrays.asList("第一段：改过了。", SECOND, BLUE, GREEN)));
		// The removed picture and the replaced first paragraph must both be gone from the served
		// page.
		assertFalse(seen.contains(RED));
		assertFalse(seen.contains(FIRST));
	}

	@Test
	public void aPictureThatCannotBeUploadedEndsTheWait() throws Exception {
		String tag = Long.toString(System.nanoTime() % 100000);
		// A separate nickname prefix gives this test its own user.
		CommunitySupport.login("C" + tag);
		// The publisher is opened directly, since this test needs no list navigation.
		Activity publisher = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PubliserTopicActivity.class));
		((EditText) publisher.findViewById(R.id.tv_publiser_title)).setText("断网" + tag);
		pickAndCrop(publisher, "green" + tag, 0xff00ff00);
		// the server is down: the upload fails
		TestQuanApplication.server.setDown(true);
		try {
			publisher.findViewById(R.id.btn_publiser).performClick();
			// A waiting dialog must be showing while the upload is attempted.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The test passes only if the failed upload closes the dialog; otherwise until waits
			// for it.
			LoginTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// The server is brought back up even if an assertion fails, so later tests still reach
			// it.
			TestQuanApplication.server.setDown(false);
		}
		// A failed publish keeps the screen open with the user's input.
		assertFalse(publisher.isFinishing());
	}
}
