/*
 * Dialog in the app's Dialog style showing the loading layout; show(String) sets the message text
 * and then displays the dialog.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.loading_data_layout);
		// The layout must contain a TextView with id message, because show(String) uses this field
		// without a null check.
		messageText = (TextView) findViewById(R.id.message);
	}

	public LoadingDialog(Context context, boolean cancelable) {
		this(context);
		setCancelable(cancelable);
	}

	/** 显示带提示文字的加载框 */
	public void show(String message) {
		messageText.setText(message);
		show();
	}
}
