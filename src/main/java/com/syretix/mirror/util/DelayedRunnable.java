package com.syretix.mirror.util;

class DelayedRunnable implements Runnable {
	final DelayedRunner mParent;

	DelayedRunnable(DelayedRunner p) {
		this.mParent = p;
	}

	@Override
	public void run() {
		if (this.mParent.callback != null) {
			this.mParent.callback.onTimeout();
		}
	}
}
