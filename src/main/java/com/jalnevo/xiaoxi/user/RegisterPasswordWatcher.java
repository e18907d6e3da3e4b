/*
 * Keeps RegisterActivity's password delete button in step with the watched text. On every change,
 * the new length and btnDeletePassword go to setDeleteButtonVisibility, which decides whether the
 * button shows.
 */
package com.jalnevo.xiaoxi.user;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterPasswordWatcher implements TextWatcher {
	final RegisterActivity activity;

	RegisterPasswordWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.setDeleteButtonVisibility(activity.btnDeletePassword, s.length());
	}
}
