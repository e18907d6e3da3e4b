/*
 * Receives the result of a share posted by ShareDialog and, only when the status code is 200,
 * shows the share_successful string as a toast using the dialog's context. Other status codes and
 * the start event give no feedback.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.util.ToastUtils;

class ShareResultListener implements SocializeListeners.SnsPostListener {
    final ShareDialog shareDialog;

    ShareResultListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int statusCode, SocializeEntity socializeentity) {
        if (statusCode == 200) {
            ToastUtils.showToast(shareDialog.context, shareDialog.context.getString(R.string.share_successful), Toast.LENGTH_SHORT);
        }
    }
}
