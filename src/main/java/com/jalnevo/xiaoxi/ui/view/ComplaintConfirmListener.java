/*
 * Confirms a complaint by having the owning ShareDialog send request type 2, which posts the topic
 * id to the inform URL, and then closes the confirmation AlertDialog.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.app.AlertDialog;
import android.view.View;

class ComplaintConfirmListener implements View.OnClickListener {
    private final AlertDialog confirmDialog;
    final ShareDialog shareDialog;

    ComplaintConfirmListener(ShareDialog shareDialog, AlertDialog alertDialog) {
        this.shareDialog = shareDialog;
        confirmDialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        shareDialog.sendTopicRequest(2);
        confirmDialog.dismiss();
    }
}
