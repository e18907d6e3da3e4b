// Stand-in for the Umeng feedback image cache's main-thread Handler (a$2 of com.umeng.fb.image.a): shows a loaded bitmap.
package com.umeng.fb.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class a$2 extends Handler {
	final a b;

	a$2(a ownerCache) {
		super(Looper.getMainLooper());
		b = ownerCache;
	}

	@Override
	public void handleMessage(Message msg) {
		a.a_2 imgMsg = (a.a_2) msg.obj;
		// the view may have been given another url meanwhile
		if (imgMsg.c.equals(imgMsg.b.getTag())) {
			imgMsg.b.setImageBitmap(imgMsg.a);
		}
	}
}
