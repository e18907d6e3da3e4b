// Stand-in for the Umeng feedback image cache's LruCache (a$1 of com.umeng.fb.image.a): sizes entries by bitmap bytes.
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class a$1 extends LruCache<String, Bitmap> {
	final a b;

	a$1(a ownerCache, int maxSize) {
		super(maxSize);
		b = ownerCache;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
}
