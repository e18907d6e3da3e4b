/*
 * Click listener that runs the activity's logout and then dismisses the dialog it was built with,
 * so logout starts before the dialog closes.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.view.View;

class LogoutConfirmListener implements View.OnClickListener {
    final SetActivity activity;
    private final AlertDialog dialog;

    LogoutConfirmListener(SetActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.logout();
        dialog.dismiss();
    }
}
