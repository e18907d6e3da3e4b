/*
 * Shows the cache-cleared toast on the handler's thread when it receives message code 0, which is
 * the code ClearCacheThread sends after deleting; any other code is ignored.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.util.ToastUtils;

class ClearCacheHandler extends Handler {
    final SetActivity activity;

    ClearCacheHandler(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message message) {
        switch (message.what) {
            case 0:
                ToastUtils.showToast(activity, activity.getString(R.string.delete_cache_success), Toast.LENGTH_SHORT);
                break;
        }
    }
}
