/*
 * Shows a full-screen swipeable guide, then hands off to the login screen with the key_type and
 * key_data extras this screen was started with. readIntent builds the login intent once in
 * onCreate. goToLogin starts that intent and finishes this screen, and pressing back takes the
 * same path.
 */
package com.jalnevo.xiaoxi.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.community.adapter.GuidanceAdapter;
import com.jalnevo.xiaoxi.ui.view.YViewPager;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.util.StringUtils;

/**
 * 引导
 * 
 */
public class GuidanceActivity extends BaseActivity {

	private Intent loginIntent;
	private String dataExtra;
	private int typeExtra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_layout);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		readIntent();
		
		GuidanceAdapter adapter = new GuidanceAdapter(this);
		YViewPager pager = (YViewPager) findViewById(R.id.viewpager_guidance);
		pager.setAdapter(adapter);
		
		adapter.setClickListener(new GuidanceClickListener(this));
		pager.setPageChangeListener(new GuidancePageListener(this));
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// key_type defaults to -1 when absent, and -1 means no extras are forwarded. key_data
			// is forwarded only together with a key_type, and only when it is non-empty.
			typeExtra = intent.getIntExtra("key_type", -1);
			dataExtra = intent.getStringExtra("key_data");
        }
		
		loginIntent = new Intent(this, LoginActivity.class);
		if (typeExtra != -1) {
			loginIntent.putExtra("key_type", typeExtra);
			if (!StringUtils.isEmpty(dataExtra)) {
				loginIntent.putExtra("key_data", dataExtra);
			}
		}
	}

	final void goToLogin() {
		startActivity(loginIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the previous screen here; the key is consumed and leads to
		// login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				goToLogin();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
