/*
 * Click listener for RegisterActivity that dismisses the AlertDialog given at construction
 * whenever the clicked view is pressed.
 */
package com.jalnevo.xiaoxi.user;

import android.app.AlertDialog;
import android.view.View;

class RegisterDialogClickListener implements View.OnClickListener {
	final RegisterActivity activity;
	private final AlertDialog dialog;

	RegisterDialogClickListener(RegisterActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
