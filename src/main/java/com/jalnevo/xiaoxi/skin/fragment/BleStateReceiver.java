/*
 * Reacts to Bluetooth state broadcasts for the skin-analysis fragment: a none-state broadcast
 * triggers a bounded number of reconnect attempts and sets the shown connect state from the saved
 * mirror id, while a connected broadcast sets state 2 and starts syncing.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnevo.xiaoxi.util.StringUtils;

class BleStateReceiver extends BroadcastReceiver {
    final SkinAnalysisFragment fragment;

    BleStateReceiver(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(SkinAnalysisFragment.TAG, "\u63a5\u6536\u5230\u5e7f\u64ad\uff1a" + action);
        if (action.equals("com.syretix.ble.state.none")) {
            // The check comes before the increment, so if retryCount starts at 0, six broadcasts
            // (counts 0 to 5) reconnect; at 6 the reconnect is skipped but the state below is
            // still set.
            if (fragment.retryCount <= 5) {
                Log.d(SkinAnalysisFragment.TAG, "action == BroadcastConsts.BROADCAST_BLUETOOTH_ STATE_NONE");
                fragment.retryCount++;
                fragment.autoReconnect();
            }
            fragment.mirrorId = fragment.prefs.getString("mirrorId", "");
            // Only a saved id exactly 17 characters long gives state 3; an empty or other-length
            // id gives state 1.
            if (!StringUtils.isEmpty(fragment.mirrorId)
                    && fragment.mirrorId.length() == 17) {
                fragment.setConnectState(3);
            } else {
                fragment.setConnectState(1);
            }
        }
        else if (action.equals("com.syretix.ble.state.connected")) {
            Log.d(SkinAnalysisFragment.TAG, "action == BroadcastConsts.BROADCAST_FIND_PHONE");
            fragment.setConnectState(2);
            fragment.beginSync();
        }
    }
}
