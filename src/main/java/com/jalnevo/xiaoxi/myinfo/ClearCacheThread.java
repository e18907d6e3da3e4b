/*
 * Deletes the app's cache directory off the main thread. It sets the activity's cleaning flag
 * while it works and posts message 0 to the activity's handler when finished.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Environment;

import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.util.FileUtil;

import java.io.File;

class ClearCacheThread extends Thread {
    final SetActivity activity;

    ClearCacheThread(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.cleaning = true;
        File file;
        // If external storage is mounted, the shared app directory is deleted; otherwise the app's
        // internal cache directory is.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(AppConfig.APP_DIR);
        } else {
            file = activity.getApplication().getCacheDir();
        }
        FileUtil.deleteDirectory(file);
        activity.handler.sendEmptyMessage(0);
        activity.cleaning = false;
    }
}
