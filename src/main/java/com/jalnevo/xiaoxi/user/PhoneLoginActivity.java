/*
 * Phone-and-password login screen: text watchers toggle the clear buttons, the login button posts
 * both fields to the own-login URL, and a successful reply is parsed into loginModel before
 * message 0 goes to PhoneLoginHandler.
 */
package com.jalnevo.xiaoxi.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.constant.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号+密码登录
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * pendingIntent and loginModel are package-private so other classes here can read them;
	 * LoginActivity expects this screen to finish with result code 2222 and the model in a
	 * serializable extra named login.
	 */
	Intent pendingIntent;
	LoginModel loginModel;
	ImageButton btnDeletePhone;
	ImageButton btnDeletePassword;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Handler handler = new PhoneLoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_login);
		phoneEdit = (EditText) findViewById(R.id.edit_phone_number);
		passwordEdit = (EditText) findViewById(R.id.edit_reister_password);
		btnDeletePhone = (ImageButton) findViewById(R.id.btn_delete_phone);
		btnDeletePassword = (ImageButton) findViewById(R.id.btn_delete_password);
		phoneEdit.addTextChangedListener(new PhoneInputWatcher(this));
		passwordEdit.addTextChangedListener(new PhonePasswordWatcher(this));
		btnDeletePhone.setOnClickListener(this);
		btnDeletePassword.setOnClickListener(this);
		findViewById(R.id.btn_phone_login).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
	}

	void setDeleteButtonVisibility(View button, int length) {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift:
		// length 0 hides the button, 1 or more shows it.
		button.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete_phone:
			phoneEdit.setText("");
			break;
		case R.id.btn_delete_password:
			passwordEdit.setText("");
			break;
		case R.id.btn_phone_login:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", phoneEdit.getText().toString());
			params.put("password", passwordEdit.getText().toString());
			// Both inputs are sent as typed, without trimming or empty checks.
			requestManager.sendRequest(1, AppConfig.USER_OWNLOGIN_URL, false, params, null);
			break;
		case R.id.btn_regist:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> extras) {
		// The model is stored in the field before message 0 is sent, so the handler can read it.
		loginModel = JSON.parseObject(data.toString(), LoginModel.class);
		handler.sendEmptyMessage(0);
	}
}
