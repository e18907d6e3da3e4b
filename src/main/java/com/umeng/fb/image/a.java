/*
 * Shows images in ImageViews through a process-wide memory cache. The public a(url, view, size)
 * tags the view with the URL, then either posts a cached bitmap or starts a thread that loads
 * through b.a, caches the result and posts it. Every display passes through a Handler on the main
 * looper, which sets the bitmap only if the view's tag still equals the URL, so a reused view
 * never shows an older request's image. The LRU cache holds up to one eighth of the maximum heap,
 * measured in bitmap bytes.
 */
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

public class a {

    private LruCache<String, Bitmap> memoryCache;
    /**
     * Volatile so the double-checked lock in a() never hands out a partly constructed instance.
     */
    private static volatile a instance;
    private Handler handler;
    private static final String TAG = a.class.getName();

    private a() {
        init();
    }

    class LoadedImage {
        Bitmap bitmap;
        ImageView view;
        String url;

        private LoadedImage() {
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static a a() {
        if (instance == null) {
            synchronized (a.class) {
                if (instance == null) {
                    instance = new a();
                }
            }
        }

        return instance;
    }

    private void init() {
        // maxMemory is in bytes; for example, a 64 MB heap gives 67108864 / 8 = 8388608 bytes of
        // cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        memoryCache = new BitmapCache(this, cacheSize);
        handler = new DisplayHandler(this);
    }

    public void a(String url, ImageView view, int thumbnailDimension) {
        // Returns without any effect when the url is null, fails the c.c check, or the view is
        // null.
        if (url == null || !com.umeng.fb.util.c.c(url) || view == null) {
            return;
        }

        // The tag is set before any lookup, so a result from an earlier request for this view is
        // rejected by DisplayHandler.
        view.setTag(url);

        Bitmap cachedBitmap = getFromCache(url);
        if (cachedBitmap != null) {
            // Even a cache hit goes through the handler, so the view is always updated on the main
            // thread whatever thread called this.
            postBitmap(url, view, cachedBitmap);
            return;
        }

        loadAsync(url, view, thumbnailDimension);
    }

    private void loadAsync(String url, ImageView view, int thumbnailDimension) {
        // Each miss starts its own thread, so concurrent misses for the same URL each load it.
        new Thread(new LoadTask(this, url, thumbnailDimension, view)).start();
    }

    private Bitmap loadBitmap(String url, int thumbnailDimension) {
        return b.a(url, thumbnailDimension);
    }

    private void postBitmap(String url, ImageView view, Bitmap bitmap) {
        Message msg = Message.obtain();

        LoadedImage imgMsg = new LoadedImage();
        imgMsg.bitmap = bitmap;
        imgMsg.url = url;
        imgMsg.view = view;

        msg.obj = imgMsg;
        handler.sendMessage(msg);
    }

    private void addToCache(String url, Bitmap bitmap) {
        // Keeps the first bitmap stored for a URL; a later load of the same URL is not stored.
        if (getFromCache(url) == null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }

    private Bitmap getFromCache(String url) {
        return memoryCache.get(url);
    }

    /** The memory cache: sizes entries by bitmap bytes. */
    static class BitmapCache extends LruCache<String, Bitmap> {
        final a owner;

        BitmapCache(a ownerCache, int maxSize) {
            super(maxSize);
            owner = ownerCache;
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Row bytes times height gives the pixel memory, e.g. a 100x100 ARGB_8888 bitmap is
            // 400 * 100 = 40000, the same unit as the byte-based maxSize.
            return value.getRowBytes() * value.getHeight();
        }
    }

    /** The main-thread Handler: shows a loaded bitmap. */
    static class DisplayHandler extends Handler {
        final a owner;

        DisplayHandler(a ownerCache) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // sent the message.
            super(Looper.getMainLooper());
            owner = ownerCache;
        }

        @Override
        public void handleMessage(Message msg) {
            a.LoadedImage imgMsg = (a.LoadedImage) msg.obj;
            // the view may have been given another url meanwhile
            if (imgMsg.url.equals(imgMsg.view.getTag())) {
                imgMsg.view.setImageBitmap(imgMsg.bitmap);
            }
        }
    }

    /** Loads a picture off the main thread, caches it and hands it to its view. */
    static class LoadTask implements Runnable {
        final ImageView view;
        final a owner;
        final String url;
        final int thumbnailSize;

        LoadTask(a ownerCache, String imageUrl, int thumbnailSize, ImageView targetView) {
            owner = ownerCache;
            url = imageUrl;
            this.thumbnailSize = thumbnailSize;
            view = targetView;
        }

        public void run() {
            Bitmap loadedBitmap = owner.loadBitmap(url, thumbnailSize);
            // A null result caches and posts nothing, so the view keeps its current image.
            if (loadedBitmap != null) {
                owner.addToCache(url, loadedBitmap);
                owner.postBitmap(url, view, loadedBitmap);
            }
        }
    }
}
