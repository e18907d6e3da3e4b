/*
 * Handler that answers every message, whatever its what code, by calling the activity's loadBitmap
 * with false.
 */
package com.jalnevo.xiaoxi.user;

import android.os.Handler;
import android.os.Message;

class ClipPictureHandler extends Handler {
    final ClipPictureActivity activity;

    ClipPictureHandler(ClipPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        activity.loadBitmap(false);
    }
}
