package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

public class a {

    private LruCache<String, Bitmap> c_3;
    private static volatile a b_3;
    private Handler d;
    private static final String a = a.class.getName();

    static Bitmap access$1500(a owner, String url, int thumbnailDimension) {
        return owner.a(url, thumbnailDimension);
    }

    static void access$1600(a owner, String url, Bitmap bitmap) {
        owner.a(url, bitmap);
    }

    static void access$1700(a owner, String url, ImageView view, Bitmap bitmap) {
        owner.a(url, view, bitmap);
    }

    private a() {
        b();
    }

    class a_2 {
        Bitmap a;
        ImageView b;
        String c;

        private a_2() {
        }
    }

    public static a a() {
        if (b_3 == null) {
            synchronized (a.class) {
                if (b_3 == null) {
                    b_3 = new a();
                }
            }
        }

        return b_3;
    }

    private void b() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        c_3 = new a$1(this, cacheSize);
        d = new a$2(this);
    }

    public void a(String url, ImageView view, int thumbnailDimension) {
        if (url == null || !com.umeng.fb.util.c.c(url) || view == null) {
            return;
        }

        view.setTag(url);

        Bitmap cachedBitmap = a(url);
        if (cachedBitmap != null) {
            a(url, view, cachedBitmap);
            return;
        }

        b(url, view, thumbnailDimension);
    }

    private void b(String url, ImageView view, int thumbnailDimension) {
        new Thread(new a$3(this, url, thumbnailDimension, view)).start();
    }

    private Bitmap a(String url, int thumbnailDimension) {
        return b.a(url, thumbnailDimension);
    }

    private void a(String url, ImageView view, Bitmap bitmap) {
        Message msg = Message.obtain();

        a_2 imgMsg = new a_2();
        imgMsg.a = bitmap;
        imgMsg.c = url;
        imgMsg.b = view;

        msg.obj = imgMsg;
        d.sendMessage(msg);
    }

    private void a(String url, Bitmap bitmap) {
        if (a(url) == null && bitmap != null) {
            c_3.put(url, bitmap);
        }
    }

    private Bitmap a(String url) {
        return c_3.get(url);
    }
}
