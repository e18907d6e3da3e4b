/*
 * Logs connection-state changes from the mirror library under the fragment's tag, writing a
 * distinct error-level line for states 2, 1 and 3; nothing else reacts, so this listener only
 * traces reconnect progress.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import com.syretix.mirror.health.callback.ConnectionStateListener;
import com.syretix.mirror.util.Logger;

class AutoReconnectListener implements ConnectionStateListener {
    final SkinAnalysisFragment fragment;

    AutoReconnectListener(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // Any state other than 1, 2 or 3 falls through every branch and is not logged.
        if (state == 2)
            Logger.error(SkinAnalysisFragment.TAG, "autorecon"
                    + "---------------CONNECTTING---");
        else if (state == 1)
            Logger.error(SkinAnalysisFragment.TAG, "autorecon"
                    + "----------------BT_CONNECTED---");
        else if (state == 3)
            Logger.error(SkinAnalysisFragment.TAG, "autorecon"
                    + "--------\u6b63\u5728\u5efa\u7acb\u8fde\u63a5--------BT_DISCONNECT---");
    }
}
