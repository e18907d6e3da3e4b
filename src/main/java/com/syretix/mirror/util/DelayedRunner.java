/*
 * Schedules a single one-shot timeout on an Android Handler and reports it through Callback;
 * scheduling again replaces both the callback and the pending delay.
 */
package com.syretix.mirror.util;

import android.os.Handler;

/**
 * 延时执行器
 * 
 */

public class DelayedRunner {
	Callback callback;

	/**
	 * Bound to the constructing thread's Looper, so onTimeout runs on that thread.
	 */
	Handler handler = new Handler();

	Runnable timeoutRunnable = new DelayedRunnable(this);

	/**
	 * 安排任务
	 * 
	 * @param callback
	 *            {@link Callback}
	 * @param ms
	 *            延时（毫秒）
	 */
	public void schedule(Callback callback, int ms) {
		this.callback = callback;
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, ms);
	}

	/**
	 * 取消任务
	 */
	public void cancel() {
		callback = null;
		if (null != handler && null != timeoutRunnable) {
			handler.removeCallbacks(timeoutRunnable);
		}
	}

	public interface Callback {
		void onTimeout();
	}
}
