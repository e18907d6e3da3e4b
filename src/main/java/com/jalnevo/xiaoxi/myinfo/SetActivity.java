/*
 * Settings screen with entries for clearing the cache, checking for a new app version, sending
 * feedback and logging out, all routed through onClick. Version checks and the logout notice go
 * out through requestManager, and onSuccess opens UpdateVersionActivity when the server's client
 * version differs from AppConfig.clientVersion. Logout is confirmed in a dialog whose OK button
 * gets a LogoutConfirmListener for this activity; logout deletes stored session and user data,
 * unbinds the mirror and clears AppConfig.sessionId. Cache clearing runs on a ClearCacheThread,
 * guarded by the cleaning flag.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.FeedbackAgent;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.UpdateVersionModel;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.user.UpdateVersionActivity;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;
import com.syretix.mirror.health.VB10HealthManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 设置相关设置界面
 * 
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
	
	private LinearLayout cleanLayout;
	private LinearLayout updateLayout;
	private ImageButton backButton;
	private LinearLayout logoutLayout;
	private LinearLayout feedbackLayout;
	private TextView cleanTextView;
	private TextView unbindView;
	private TextView updateVersionView;
	private TextView versionView;
	ProgressDialog progressDialog;
	ObjectStorage prefs;
	VB10HealthManager mirrorClient;
	private VB10HealthManager mirrorDisconnector;
	/**
	 * While true, clearCache starts no new ClearCacheThread.
	 */
	boolean cleaning;
	Handler handler = new ClearCacheHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();
		// Opens the store named AppConfig.shareName; unbindDevice writes an empty mirrorId into
		// it.
		prefs = new ObjectStorage(this, AppConfig.shareName);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Ota升级");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Horizontal style with max 10000, so progress values run from 0 to 10000;
		// setCancelable(false) keeps the user from dismissing it.
		progressDialog.setMax(10000);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mirrorClient = new VB10HealthManager(this);
	}

	private void initViews() {
		cleanTextView = (TextView) findViewById(R.id.tv_clean);
		unbindView = (TextView) findViewById(R.id.tv_unbound);
		updateVersionView = (TextView) findViewById(R.id.tv_update_version);
		versionView = (TextView) findViewById(R.id.tv_now_version);
		// Shows the app_version string resource, the same value checkUpdate sends as versionId.
		versionView.setText("( 当前版 V" + getString(R.string.app_version) + " )");
		cleanLayout = (LinearLayout) findViewById(R.id.ll_clean);
		updateLayout = (LinearLayout) findViewById(R.id.ll_update_version);
		logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_userfeedback);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		// 未登录时隐藏退出入口
		if (StringUtils.isEmpty(AppConfig.sessionId)) {
			logoutLayout.setVisibility(View.GONE);
		} else {
			logoutLayout.setVisibility(View.VISIBLE);
		}
		cleanLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_update_version:
			checkUpdate();
			break;
		case R.id.ll_clean:
			clearCache();
			break;
		case R.id.ll_userfeedback:
			FeedbackAgent feedbackAgent = new FeedbackAgent(this);
			feedbackAgent.startFeedbackActivity();
			break;
		case R.id.ll_logout:
			showLogoutDialog();
			break;
		}
	}

	/**
	 * 退出登录提示框
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Reuses the update_version_dialog layout: its message field gets the title text and its
		// changelog field gets the logout question.
		View view = View.inflate(this, R.layout.update_version_dialog, null);
		// 提示标题
		TextView msgTextView = (TextView) view.findViewById(R.id.tv_dialog_msg);
		TextView changeLogTextView = (TextView) view.findViewById(R.id.tv_dialog_changelog);
		changeLogTextView.setText("退出账号，同时手机和镜子将解除绑定，确认退出吗？");
		msgTextView.setText("提示");
		builder.setView(view);
		// Created before the button listeners so both can dismiss this same dialog.
		final AlertDialog dialog = builder.create();
		// 确认退出
		view.findViewById(R.id.btn_dialog_ok).setOnClickListener(new LogoutConfirmListener(this, dialog));
		// 取消
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new DialogDismissListener(this, dialog));
		// 显示提示框
		dialog.show();
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Does nothing while cleaning is true, so repeated taps start no parallel
		// ClearCacheThreads.
		if (!cleaning)
			new ClearCacheThread(this).start();
	}

	/**
	 * 用户退出
	 */
	final void logout() {
		// 清除session
		ObjectStorage.delete(this, "com.jalnevo.xiaoxi.session");
		// 清除用户
		ObjectStorage.delete(this, "com.jalnevo.xiaoxi.user");
		// 解除设备绑定
		unbindDevice();
		// 发送注销通知
		String url = AppConfig.USER_LOGOUT_URL + "?sessionId=" + AppConfig.sessionId;
		// The URL is built before sessionId is cleared below, so the server still receives the old
		// session.
		requestManager.sendRequest(1, url, true, null, null);
		// Emptying the in-memory session marks the user as logged out, e.g. initViews hides the
		// logout entry when sessionId is empty.
		AppConfig.sessionId = "";
		finish();
	}

	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		// The reply is recognised in onSuccess by VERSION_CHECK_URL appearing in the request URL.
		String url = AppConfig.VERSION_CHECK_URL + "?versionId=" + getString(R.string.app_version);
		requestManager.sendRequest(0, url, false, null, null);
	}

	/**
	 * 解除镜子绑定
	 */
	protected void unbindDevice() {
		// 跟用户解除镜子绑定
		prefs.putString("mirrorId", "");
		// 跟用户镜子解除绑定之后,删除本地服务器同步数据
		deleteFile("testresult.dat");
		// 解除镜子的连接
		mirrorDisconnector = new VB10HealthManager(this);
		// A separate VB10HealthManager is created just for this disconnect, apart from
		// mirrorClient made in onResume.
		mirrorDisconnector.disconnect();
		// 提示解除绑定
		ToastUtils.showToast(this, "解除绑定", Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> parameters) {
		// Version check and logout share this callback, so the reply is told apart by its URL.
		String result = data.toString();
		try {
			if (!StringUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				if (url.contains(AppConfig.VERSION_CHECK_URL)) {
					UpdateVersionModel updateVersionModel = JSON.parseObject(jsonObj.getString("version"), UpdateVersionModel.class);
					// Versions are compared by string equality, so any difference counts as an
					// update, e.g. server 2.1 against local 2.0 opens the update screen.
					if (!updateVersionModel.getClient_version().equals(AppConfig.clientVersion)) {
						// 跳转到升级界面
						Intent intent = new Intent(this, UpdateVersionActivity.class);
						intent.putExtra("updateversion_info", updateVersionModel);
						startActivity(intent);
					} else {
						// 提示当前为最新版本
						Toast.makeText(this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// An empty reply to a version check is treated as no new version.
				if (url.contains(AppConfig.VERSION_CHECK_URL)) {
					Toast.makeText(this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
				}
			}
			url.contains(AppConfig.USER_LOGOUT_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Failed requests show nothing to the user.
	 */
	@Override
	public void onFailure(Object data, String url, Map<String, Object> parameters) {
	}
}
