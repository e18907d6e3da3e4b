/*
 * Click handler for a Bluetooth prompt dialog: it turns on the default adapter, opens the BLE scan
 * screen for a result and closes the dialog.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.jalnevo.xiaoxi.skin.BLEScanActivity;

class BluetoothEnableClickListener implements View.OnClickListener {
    final SkinAnalysisFragment fragment;
    private final AlertDialog dialog;

    BluetoothEnableClickListener(SkinAnalysisFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        BluetoothAdapter.getDefaultAdapter().enable();
        Intent intent = new Intent(fragment.activity, BLEScanActivity.class);
        // Started through the fragment, so the result is delivered to the fragment's
        // onActivityResult with request code 1.
        fragment.startActivityForResult(intent, 1);
        dialog.dismiss();
    }
}
