package com.umeng.fb.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.net.FileUploader;
import com.jalnevo.xiaoxi.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	private final String[] uploaded = new String[1];

	@Test
	public void showsAPictureFromTheServerAndServesItAgainFromTheCache() throws Exception {
		Screens.install();
		AppConfig.sessionId = "";
		Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.btn_login_qq).performClick();
		Screens.idle(2000);

		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileUploader.uploadAvatar(AppConfig.sessionId, picture, login, AppConfig.TOPIC_UPLOAD_IMAGE_URL,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						uploaded[0] = msg.getData().getString("IMAGEURL");
					}
				}, 0);
		Screens.idle(2000);
		assertNotNull(uploaded[0]);

		ImageView first = new ImageView(login);
		a.a().a(uploaded[0], first, 100);
		Screens.idle(2000);
		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertTrue(Color.red(shown.getPixel(5, 5)) > 200 && Color.green(shown.getPixel(5, 5)) < 50);

		ImageView second = new ImageView(login);
		a.a().a(uploaded[0], second, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
	}
}
