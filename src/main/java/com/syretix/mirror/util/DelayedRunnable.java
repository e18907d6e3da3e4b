/*
 * Timeout task posted by DelayedRunner; when run, it fires the runner's current callback, if any.
 */
package com.syretix.mirror.util;

class DelayedRunnable implements Runnable {
	final DelayedRunner runner;

	DelayedRunnable(DelayedRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		if (this.runner.callback != null) {
			this.runner.callback.onTimeout();
		}
	}
}
