/*
 * Click handler for the dialog's other button: it shows a fixed short toast and dismisses the
 * dialog without touching the Bluetooth adapter.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.jalnevo.xiaoxi.util.ToastUtils;

class BluetoothWarningClickListener implements View.OnClickListener {
    final SkinAnalysisFragment fragment;
    private final AlertDialog dialog;

    BluetoothWarningClickListener(SkinAnalysisFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The toast uses the fragment's current activity, so getActivity() must be non-null when
        // the click arrives.
        ToastUtils.showToast(fragment.getActivity(), "\u84dd\u7259\u672a\u5f00\u542f\uff0c\u65e0\u6cd5\u8fde\u63a5\u8bbe\u5907\u3002\u8bf7\u6253\u5f00\u84dd\u7259", Toast.LENGTH_SHORT);
        dialog.dismiss();
    }
}
