/*
 * Shows a splash screen with a shimmering title and the app name and version, then posts message 1
 * with a three-second delay to a LoadingHandler built around this activity. navigateNext opens the
 * next screen with a fade transition and finishes the splash. Because both of its checks return
 * false, navigateNext always leads to LoginActivity. The back key is swallowed while the splash is
 * showing.
 */
package com.jalnevo.xiaoxi.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.util.VersionUtils;

/**
 * 引导页
 */
public class LoadingActivity extends BaseActivity {

	private ShimmerTextView shimmerText;
	private TextView companyNameText;
	private Shimmer shimmerAnimator;
	Handler handler = new LoadingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);

		checkIntent();

		this.shimmerText = (ShimmerTextView) findViewById(R.id.shimmer_tv);
		this.companyNameText = (TextView) findViewById(R.id.tv_loading_company_name);

		// For version 1.2 the label reads "18+  V1.2", with two spaces, because the literal and
		// the joined " V" each add one.
		this.companyNameText.setText("18+ " + " V" + VersionUtils.getVersionName(this));
		// 使用Shimmer给对应的view设置炫光动画
		this.shimmerAnimator = new Shimmer();
		this.shimmerAnimator.start(this.shimmerText);
		// The delayed message is sent only after the animation starts, so the shimmer runs for the
		// full three seconds.
		this.handler.sendEmptyMessageDelayed(1, 3000);

	}

	/**
	 * isLaunchHandled and isGuidanceNeeded both return false, so this always starts LoginActivity.
	 */
	final void navigateNext() {
		if (!isLaunchHandled()) {
			if (isGuidanceNeeded()) {
				// 进入引导界面
				startActivityAndFinish(GuidanceActivity.class);
			} else {
				// 进入登录界面
				startActivityAndFinish(LoginActivity.class);
			}
		}
	}

	private void checkIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getScheme();
		}
	}

	private boolean isLaunchHandled() {
		return false;
	}

	private boolean isGuidanceNeeded() {
		return false;
	}

	private void startActivityAndFinish(Class<?> cls) {
		startActivity(new Intent(LoadingActivity.this, cls));
		// The transition override must come right after startActivity so that the fade applies to
		// this switch.
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the splash cannot be closed early.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 不允许按返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
