/*
 * Closes the complaint confirmation AlertDialog without sending anything; the ShareDialog
 * reference is stored, but onClick touches only the AlertDialog.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final AlertDialog confirmDialog;
    final ShareDialog shareDialog;

    CancelClickListener(ShareDialog shareDialog, AlertDialog alertDialog) {
        this.shareDialog = shareDialog;
        confirmDialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        confirmDialog.dismiss();
    }
}
