/*
 * Shows the signed-in user's avatar, nickname and birthday, and sends taps on the profile rows to
 * other screens. On each resume it requests the user record with the current sessionId; with no
 * session it shows blank fields. onSuccess parses the JSON answer into a User and shows it. While
 * a reload started after editing is still waiting for its answer, the refreshPending flag stops
 * onResume from sending a second request; a parsed answer or a failure clears the flag.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.FragmentBase;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.community.MyPostActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.myinfo.MyDeviceActivity;
import com.jalnevo.xiaoxi.myinfo.MyFavoriteActivity;
import com.jalnevo.xiaoxi.myinfo.MyTopicListActivity;
import com.jalnevo.xiaoxi.myinfo.SetActivity;
import com.jalnevo.xiaoxi.ui.view.RoundedImageView;
import com.jalnevo.xiaoxi.user.UpdateUserInfoActivity;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.Map;

public class SetFragment extends FragmentBase implements View.OnClickListener {
	private TextView birthdayView;
	private LinearLayout saveLayout;
	private LinearLayout topicLayout;
	private LinearLayout postLayout;
	private LinearLayout nicknameLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout settingsLayout;
	private LinearLayout phoneLayout;
	private TextView nicknameView;
	private LinearLayout infoLayout;
	private RoundedImageView avatarView;

	private User user;
	/**
	 * True from an OK result of the edit screen until its reload gets an answer; while it is true,
	 * onResume sends no request.
	 */
	private boolean refreshPending;

	private View rootView;
	private static String TAG = "SetFragment";

	/**
	 * Built once in onCreate. RGB_565 uses half the memory per pixel of ARGB_8888, images are
	 * cached in memory and on disk, and an empty avatar URI shows the default user icon.
	 */
	private DisplayImageOptions imageOptions;

	public SetFragment() {
		Log.i(TAG, ":SetFragment()");
	}

	@Override
	public void onAttach(Activity activity) {

		Log.i(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		imageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_user)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the container's layout parameters are not applied to the
		// root view.
		rootView = inflater.inflate(R.layout.fragment_set, null);

		birthdayView = (TextView) rootView
				.findViewById(R.id.tv_mybirthday);
		saveLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_mysave);
		topicLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_mytopic);
		postLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_mypost);
		nicknameLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_mynickname);
		birthdayLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_mybirthday);
		settingsLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_settings);
		phoneLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_myphone);
		nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
		infoLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_myinfo);
		avatarView = (RoundedImageView) rootView.findViewById(R.id.img_user);

		// All eight rows go to onClick below, which picks the action by view id.
		birthdayLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		postLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		topicLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		Log.i(TAG, "onActivityCreated");

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");

		super.onStart();
	}

	@Override
	public void onResume() {

		Log.i(TAG, "onResume");

		super.onResume();

		// With a session and no reload pending, fetch the user. If a reload is pending, the
		// request already sent after editing will refresh the screen.
		if (!StringUtils.isEmpty(AppConfig.sessionId) && !refreshPending) {
			loadUserInfo();
		} else if (StringUtils.isEmpty(AppConfig.sessionId)) {
			User user = new User();
			user.setAvatar("");
			user.setBirthday("");
			user.setNickname("");
			showUser(user);
		}
	}

	private void loadUserInfo() {
		// The session id goes in the query string; onSuccess recognises the answer by this URL's
		// prefix.
		String url = AppConfig.USER_VIEW_URL + "?sessionId="
				+ AppConfig.sessionId;
		// request
		requestManager.sendRequest(0, url, false, null, null);
	}

	/**
	 * The avatar loads asynchronously through the shared ImageLoader, while the text fields update
	 * at once.
	 */
	protected void showUser(User user) {
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView,
				imageOptions);
		birthdayView.setText(user.getBirthday());
		nicknameView.setText(user.getNickname());
	}

	/**
	 * 用户点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These three rows share one editor, started for a result with request code 0 so
		// onActivityResult can reload afterwards.
		case R.id.ll_myinfo:
		case R.id.ll_mynickname:
		case R.id.ll_mybirthday:
			startActivityForResult(new Intent(getActivity(),
					UpdateUserInfoActivity.class), 0);
			break;

		case R.id.ll_mysave:
			// 收藏
			startActivity(new Intent(getActivity(), MyFavoriteActivity.class));

			break;
		case R.id.ll_mytopic:
			startActivity(new Intent(getActivity(), MyTopicListActivity.class));
			break;
		case R.id.ll_mypost:
			startActivity(new Intent(getActivity(), MyPostActivity.class));
			break;

		case R.id.ll_myphone:
			// 我的设备
			startActivity(new Intent(getActivity(), MyDeviceActivity.class));
			break;
		case R.id.ll_settings:
			// 设置
			startActivity(new Intent(getActivity(), SetActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request 0 starts a reload. The flag is set first so the onResume
		// that follows skips its own request.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				refreshPending = true;
				loadUserInfo();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccess(Object data, String url,
			Map<String, Object> params) {
		// Answers for other URLs sent through the same request manager are ignored here.
		if (url.contains(AppConfig.USER_VIEW_URL)) {
			user = JSON.parseObject(data.toString(), User.class);
			// The flag is cleared only after a user has been shown.
			if (user != null) {
				showUser(user);
				refreshPending = false;
			}
		}
	}

	@Override
	public void onFailure(Object data, String url,
			Map<String, Object> params) {
		// Any failure clears the flag so the next resume requests again; the screen keeps what it
		// already shows.
		refreshPending = false;
	}

}
