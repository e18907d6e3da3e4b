/*
 * Phone registration screen with phone, SMS code and password fields, each paired with a clear
 * button. Every click goes through onClick, which builds a form and sends it with the
 * requestManager inherited from BaseActivity. Each field's text watcher is given this activity,
 * and setDeleteButtonVisibility is the method they can call. onSuccess reacts only to the answer
 * of the account-creation request.
 */
package com.jalnevo.xiaoxi.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册: 获取短信验证码, 设置密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These buttons are package-private, not private, so same-package code that holds this
	 * activity, such as its text watchers, can reach them.
	 */
	ImageButton btnDeletePhone;
	ImageButton btnDeleteCode;
	ImageButton btnDeletePassword;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_register);
		phoneEdit = (EditText) findViewById(R.id.edit_phone_number);
		codeEdit = (EditText) findViewById(R.id.edit_phone_yzm);
		passwordEdit = (EditText) findViewById(R.id.edit_reister_password);
		btnDeletePhone = (ImageButton) findViewById(R.id.btn_delete_phone);
		btnDeleteCode = (ImageButton) findViewById(R.id.btn_delete_yzmcode);
		btnDeletePassword = (ImageButton) findViewById(R.id.btn_delete_password);
		phoneEdit.addTextChangedListener(new RegisterPhoneWatcher(this));
		codeEdit.addTextChangedListener(new RegisterCodeWatcher(this));
		passwordEdit.addTextChangedListener(new RegisterPasswordWatcher(this));
		btnDeletePhone.setOnClickListener(this);
		btnDeleteCode.setOnClickListener(this);
		btnDeletePassword.setOnClickListener(this);
		findViewById(R.id.btn_getYZM).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the field layout does not shift as
	 * text appears or is cleared. A length of 0 hides the button.
	 */
	void setDeleteButtonVisibility(View button, int length) {
		button.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The phone number goes into the form on every click, but only the two request cases use
		// it. The code request sends the phone alone; registration adds the code and the password.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneEdit.getText().toString());
		switch (v.getId()) {
		case R.id.btn_delete_phone:
			phoneEdit.setText("");
			break;
		case R.id.btn_delete_yzmcode:
			codeEdit.setText("");
			break;
		case R.id.btn_delete_password:
			passwordEdit.setText("");
			break;
		case R.id.btn_getYZM:
			requestManager.sendRequest(1, AppConfig.AUTHCODE_SEND_URL, false, params, null);
			break;
		case R.id.btn_register:
			params.put("code", codeEdit.getText().toString());
			params.put("password", passwordEdit.getText().toString());
			requestManager.sendRequest(1, AppConfig.USER_CREATE_URL, false, params, null);
			break;
		}
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> extras) {
		// The answer to the SMS code request matches neither branch, so it leaves the screen open.
		if (url.equals(AppConfig.USER_CREATE_URL)) {
			// 注册成功, 回到手机号登录
			finish();
		}
	}
}
