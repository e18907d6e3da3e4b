/*
 * Handles the login button of the login dialog: it opens LoginActivity with the
 * from_request_login_base flag set to true, then closes the dialog.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalnevo.xiaoxi.user.LoginActivity;

class LoginPromptClickListener implements View.OnClickListener {
    final SkinAnalysisFragment fragment;
    private final AlertDialog dialog;

    LoginPromptClickListener(SkinAnalysisFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra("from_request_login_base", true);
        // Started with startActivity on the host activity, so no result is delivered back to this
        // fragment.
        fragment.getActivity().startActivity(intent);
        dialog.dismiss();
    }
}
