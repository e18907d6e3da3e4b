package com.jalnevo.xiaoxi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.TestQuanApplication;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.host.Screens;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Screens.install();
		AppConfig.sessionId = "";
	}

	/** Runs the main looper until the condition holds (the network threads answer in real time). */
	public static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Screens.idle(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	public static String started() {
		Intent next = Screens.nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	public static Activity openLogin(boolean fromRequest) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		if (fromRequest) {
			intent.putExtra("from_request_login_base", true);
		}
		return Screens.open(intent);
	}

	/** Taps a platform's button on the login screen; returns the SexCollectActivity intent login started. */
	public static Intent thirdpartyLogin(Activity login, int button) throws Exception {
		login.findViewById(button).performClick();
		until(() -> login.isFinishing());
		Intent next = Screens.nextStarted();
		assertEquals(SexCollectActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The first-login screens as a user goes through them: a sex, then a birthday; returns the birthday screen, done. */
	public static BirthdayCollectActivity collectProfile(Intent sexIntent, int sexButton, int year, int month, int day) throws Exception {
		Activity sex = Screens.open(sexIntent);
		sex.findViewById(sexButton).performClick();
		sex.findViewById(R.id.tv_next_step).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(BirthdayCollectActivity.class.getName(), next.getComponent().getClassName());
		BirthdayCollectActivity birthday = (BirthdayCollectActivity) Screens.open(next);
		birthday.yearWheel.setCurrentItem(year - (Calendar.getInstance().get(Calendar.YEAR) - 100));
		birthday.monthWheel.setCurrentItem(month - 1);
		birthday.dayWheel.setCurrentItem(day - 1);
		birthday.findViewById(R.id.btn_next_step).performClick();
		until(() -> birthday.isFinishing());
		return birthday;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void firstQqLoginGoesThroughSexAndBirthdayHomeAndTheSecondStraightHome() throws Exception {
		Activity login = openLogin(false);
		Screens.show(login);
		Intent sexIntent = thirdpartyLogin(login, R.id.btn_login_qq);
		LoginModel model = (LoginModel) sexIntent.getSerializableExtra("session_userinfo");
		assertTrue(model.getIsFirstLogin());
		String userId = model.getUser().getUser_id();

		Activity sex = Screens.open(sexIntent);
		sex.findViewById(R.id.tv_next_step).performClick();
		assertNull("no sex chosen yet", started());
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		sex.findViewById(R.id.btn_select_woman).performClick();
		Screens.show(sex);
		sex.findViewById(R.id.tv_next_step).performClick();
		Intent birthdayIntent = Screens.nextStarted();
		assertTrue(sex.isFinishing());

		BirthdayCollectActivity birthday = (BirthdayCollectActivity) Screens.open(birthdayIntent);
		int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 100;
		// February 2000 has 29 days, whatever today's date
		birthday.yearWheel.setCurrentItem(2000 - firstYear);
		birthday.monthWheel.setCurrentItem(1);
		birthday.dayWheel.setCurrentItem(30);
		assertEquals("2000-2-29", birthday.birthday);
		birthday.yearWheel.setCurrentItem(1990 - firstYear);
		birthday.monthWheel.setCurrentItem(2);
		birthday.dayWheel.setCurrentItem(14);
		Screens.show(birthday);
		birthday.findViewById(R.id.btn_next_step).performClick();
		until(() -> birthday.isFinishing());
		assertEquals(HomeTabActivity.class.getName(), started());
		Map<String, Object> held = TestQuanApplication.server.user(userId);
		assertEquals("F", held.get("gender"));
		assertEquals("1990-3-15", held.get("birthday"));

		Intent again = thirdpartyLogin(openLogin(false), R.id.btn_login_qq);
		LoginModel second = (LoginModel) again.getSerializableExtra("session_userinfo");
		assertFalse(second.getIsFirstLogin());
		assertEquals(userId, second.getUser().getUser_id());
		assertTrue(Screens.open(again).isFinishing());
		assertEquals(HomeTabActivity.class.getName(), started());
		assertEquals(second.getSession().getSession_id(), AppConfig.sessionId);
	}

	@Test
	public void weiboAndWechatSignInTheSameWay() throws Exception {
		String[] names = { "sina_", "weixin_" };
		int[] buttons = { R.id.btn_login_weibo, R.id.btn_login_weixin };
		for (int i = 0; i < 2; i++) {
			LoginModel first = (LoginModel) thirdpartyLogin(openLogin(false), buttons[i]).getSerializableExtra("session_userinfo");
			assertTrue(first.getIsFirstLogin());
			assertTrue(first.getUser().getNickname().startsWith(names[i]));
			assertTrue(first.getUser().getAvatar().startsWith("file:"));
			Intent again = thirdpartyLogin(openLogin(false), buttons[i]);
			LoginModel second = (LoginModel) again.getSerializableExtra("session_userinfo");
			assertFalse(second.getIsFirstLogin());
			assertEquals(first.getUser().getUser_id(), second.getUser().getUser_id());
			assertTrue(Screens.open(again).isFinishing());
			assertEquals(HomeTabActivity.class.getName(), started());
		}
	}

	@Test
	public void registerWithTheSmsCodeThenLogInWithThePhone() throws Exception {
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		Activity login = openLogin(false);
		login.findViewById(R.id.btn_phone_regidterorlogin).performClick();
		IntentForResult toPhone = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(toPhone.intent, Screens.nextStarted());
		Activity phoneLogin = Screens.open(toPhone.intent);
		phoneLogin.findViewById(R.id.btn_regist).performClick();
		Activity register = Screens.open(Screens.nextStarted());

		type(register, R.id.edit_phone_number, phone);
		register.findViewById(R.id.btn_getYZM).performClick();
		until(() -> TestQuanApplication.server.lastSmsCode(phone) != null);
		String code = TestQuanApplication.server.lastSmsCode(phone);
		type(register, R.id.edit_phone_yzm, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		type(register, R.id.edit_reister_password, "secret1");
		Screens.show(register);
		register.findViewById(R.id.btn_register).performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		type(register, R.id.edit_phone_yzm, code);
		register.findViewById(R.id.btn_register).performClick();
		until(() -> register.isFinishing());

		type(phoneLogin, R.id.edit_phone_number, phone);
		type(phoneLogin, R.id.edit_reister_password, "secret2");
		assertTrue(phoneLogin.findViewById(R.id.btn_delete_phone).isShown());
		Screens.show(phoneLogin);
		phoneLogin.findViewById(R.id.btn_phone_login).performClick();
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phoneLogin.isFinishing());
		phoneLogin.findViewById(R.id.btn_delete_password).performClick();
		assertFalse(phoneLogin.findViewById(R.id.btn_delete_password).isShown());
		type(phoneLogin, R.id.edit_reister_password, "secret1");
		phoneLogin.findViewById(R.id.btn_phone_login).performClick();
		until(() -> phoneLogin.isFinishing());

		assertEquals(2222, shadowOf(phoneLogin).getResultCode());
		shadowOf(login).receiveResult(toPhone.intent, 2222, shadowOf(phoneLogin).getResultIntent());
		until(() -> login.isFinishing());
		Intent sexIntent = Screens.nextStarted();
		LoginModel model = (LoginModel) sexIntent.getSerializableExtra("session_userinfo");
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), model.getUser().getNickname());
		assertTrue(model.getIsFirstLogin());
		collectProfile(sexIntent, R.id.btn_select_man, 1992, 4, 2);
		assertEquals(HomeTabActivity.class.getName(), started());

		// the second phone login goes straight home
		Activity again = openLogin(false);
		again.findViewById(R.id.btn_phone_regidterorlogin).performClick();
		Intent toPhoneAgain = shadowOf(again).getNextStartedActivityForResult().intent;
		Activity phoneAgain = Screens.open(Screens.nextStarted());
		type(phoneAgain, R.id.edit_phone_number, phone);
		type(phoneAgain, R.id.edit_reister_password, "secret1");
		phoneAgain.findViewById(R.id.btn_phone_login).performClick();
		until(() -> phoneAgain.isFinishing());
		shadowOf(again).receiveResult(toPhoneAgain, 2222, shadowOf(phoneAgain).getResultIntent());
		assertTrue(Screens.open(Screens.nextStarted()).isFinishing());
		assertEquals(HomeTabActivity.class.getName(), started());
	}

	@Test
	public void aProfileWithoutGenderSignsInAndTheSexScreenWithoutAUserCloses() throws Exception {
		LoginActivity login = (LoginActivity) openLogin(false);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", "QQ" + System.nanoTime());
		info.put("screen_name", "qq_nogender");
		info.put("profile_image_url", "");
		info.put("gender", null);
		new ShareLoginListener(login, SHARE_MEDIA.QQ, null).onComplete(200, info);
		until(() -> login.isFinishing());
		assertEquals(SexCollectActivity.class.getName(), started());

		assertTrue(Screens.open(new Intent(RuntimeEnvironment.getApplication(), SexCollectActivity.class)).isFinishing());
	}
}
