/*
 * Countdown that acts only at the end, making the given view clickable again; it never disables
 * the view itself, and the context argument is not stored.
 */
package com.jalnevo.xiaoxi.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

/**
 * 防止按钮重复点击:计时结束后按钮恢复可点击
 */
public class ButtonCountDownTimer extends CountDownTimer {
	private View view;

	public ButtonCountDownTimer(Context context, long millisInFuture,
			long countDownInterval, View view) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		view.setClickable(true);
	}
}
