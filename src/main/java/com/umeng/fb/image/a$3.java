package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

class a$3 implements Runnable {
    final ImageView c;
    final a d;
    final String a_3;
    final int b;

    a$3(a ownerCache, String imageUrl, int thumbnailSize, ImageView targetView) {
        d = ownerCache;
        a_3 = imageUrl;
        b = thumbnailSize;
        c = targetView;
    }

    public void run() {
        Bitmap loadedBitmap = a.access$1500(d, a_3, b);
        if (loadedBitmap != null) {
            a.access$1600(d, a_3, loadedBitmap);
            a.access$1700(d, a_3, c, loadedBitmap);
        }
    }
}
