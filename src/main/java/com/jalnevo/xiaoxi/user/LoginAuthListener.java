/*
 * Authorization callback for one social platform. On success with a non-empty uid it hands the
 * platform and uid to the login activity's fetchPlatformInfo. On error, a missing uid or a cancel
 * it sends message 7 to the activity's handler, which dismisses the loading dialog.
 */
package com.jalnevo.xiaoxi.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.util.ToastUtils;

class LoginAuthListener implements SocializeListeners.UMAuthListener {
    final LoginActivity activity;

    /**
     * 所使用的平台
     */
    private final SHARE_MEDIA media;

    LoginAuthListener(LoginActivity activity, SHARE_MEDIA media) {
        this.activity = activity;
        this.media = media;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onError(SocializeException exception, SHARE_MEDIA platform) {
        ToastUtils.showToast(this.activity, this.activity.getString(R.string.login_authorization_failed), Toast.LENGTH_SHORT);
        this.activity.handler.sendEmptyMessage(7);
    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA platform) {
        // A null bundle or an empty uid is handled the same way as onError.
        if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
            ToastUtils.showToast(this.activity, this.activity.getString(R.string.login_authorization_failed), Toast.LENGTH_SHORT);
            this.activity.handler.sendEmptyMessage(7);
            return;
        }
        this.activity.fetchPlatformInfo(media, value.getString("uid"));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        this.activity.handler.sendEmptyMessage(7);
    }
}
