/*
 * Click listener that just dismisses the dialog it was built with; it keeps the activity reference
 * but does not use it.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final SetActivity activity;
    private final AlertDialog dialog;

    DialogDismissListener(SetActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
