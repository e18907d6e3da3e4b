/*
 * Login screen offering QQ, Weibo and WeChat authorization through the Umeng social SDK, plus a
 * phone-login screen started for a result. Both routes end in onLoggedIn, which stores the session
 * id in AppConfig and opens SexCollectActivity with the user, the whole LoginModel and the
 * from_request_login_base flag.
 */
package com.jalnevo.xiaoxi.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录(QQ、微博、微信)与手机号登录入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PHONE_LOGIN = 1;
	LoadingDialog loadingDialog;
	/**
	 * LoginHandler holds this activity; it gets code 6 when authorization starts, 1 after a login
	 * and 2 when the request fails.
	 */
	Handler handler = new LoginHandler(this);
	/**
	 * Starts empty and is filled only through applyNickname and applyAvatar;
	 * requestThirdpartyLogin sends whatever is set, nulls included.
	 */
	User user = new User();
	/**
	 * Package-private, like the fetch and apply methods, so other classes in this package can set
	 * them before the server request.
	 */
	String thirdpartyCode;
	String thirdpartyUserId;
	private boolean fromRequestLogin;
	private final UMSocialService umService = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_thirdparty);
		fromRequestLogin = getIntent().getBooleanExtra("from_request_login_base", false);
		loadingDialog = new LoadingDialog(this);
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		// Weibo uses a Sina SSO handler, whose result comes back through onActivityResult and is
		// forwarded at the end of that method.
		umService.getConfig().setSsoHandler(new SinaSsoHandler());
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_weibo).setOnClickListener(this);
		findViewById(R.id.btn_login_weixin).setOnClickListener(this);
		findViewById(R.id.btn_phone_regidterorlogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_qq:
			authorize(SHARE_MEDIA.QQ);
			break;
		case R.id.btn_login_weibo:
			authorize(SHARE_MEDIA.SINA);
			break;
		case R.id.btn_login_weixin:
			authorize(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.btn_phone_regidterorlogin:
			startActivityForResult(new Intent(this, PhoneLoginActivity.class), REQUEST_PHONE_LOGIN);
			break;
		}
	}

	private void authorize(SHARE_MEDIA media) {
		handler.sendEmptyMessage(6);
		// The listener is built with the chosen platform so later steps know which platform to
		// query.
		umService.doOauthVerify(this, media, new LoginAuthListener(this, media));
	}

	void fetchPlatformInfo(SHARE_MEDIA media, String uid) {
		umService.getPlatformInfo(this, media, new ShareLoginListener(this, media, uid));
	}

	void applyNickname(String nickname) {
		user.setNickname(nickname);
	}

	void applyAvatar(String avatar) {
		user.setAvatar(avatar);
	}

	/**
	 * 用第三方帐号登录本应用服务器
	 */
	void requestThirdpartyLogin() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("thirdpartyCode", thirdpartyCode);
		params.put("thirdpartyUserId", thirdpartyUserId);
		params.put("nickname", user.getNickname());
		params.put("avatar", user.getAvatar());
		// onSuccess below checks neither the url nor this request id and parses any successful
		// reply as a LoginModel.
		requestManager.sendRequest(1, AppConfig.USER_LOGIN_URL, false, params, null);
	}

	/**
	 * 登录成功: 保存会话, 首次登录收集性别、生日
	 */
	private void onLoggedIn(LoginModel loginModel) {
		// The session id is stored globally before the next screen starts.
		AppConfig.sessionId = loginModel.getSession().getSession_id();
		Intent intent = new Intent(this, SexCollectActivity.class);
		intent.putExtra("login_userinfo", loginModel.getUser());
		intent.putExtra("session_userinfo", loginModel);
		intent.putExtra("from_request_login_base", fromRequestLogin);
		startActivity(intent);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> extras) {
		onLoggedIn(JSON.parseObject(data.toString(), LoginModel.class));
	}

	@Override
	public void onFailure(Object data, String url, Map<String, Object> extras) {
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHONE_LOGIN) {
			// 2222 is the only result code from the phone screen that counts as a login; any other
			// code from that screen is dropped.
			if (resultCode == 2222) {
				onLoggedIn((LoginModel) data.getSerializableExtra("login"));
			}
			// Returning here keeps phone-login results away from the SSO handler lookup.
			return;
		}
		// Other request codes go to the SSO handler registered for them; when there is none, the
		// result is ignored.
		UMSsoHandler ssoHandler = umService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
