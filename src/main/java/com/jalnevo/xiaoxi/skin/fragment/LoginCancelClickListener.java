/*
 * Handles the cancel button of the login dialog by asking the fragment's listener to switch to tab
 * 1 before closing the dialog.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.app.AlertDialog;
import android.view.View;

class LoginCancelClickListener implements View.OnClickListener {
    final SkinAnalysisFragment fragment;
    private final AlertDialog dialog;

    LoginCancelClickListener(SkinAnalysisFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onTabSelected(1);
        dialog.dismiss();
    }
}
