/*
 * Bind callback that VB10HealthManager.connect installs on MessageHandler; on a bind it reports
 * result 1 and cancels the manager timer. That is the same timer the sync steps schedule on, not
 * one kept only for the connect timeout.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.health.callback.DeviceStatusListener;
import com.syretix.mirror.util.MessageHandler;

class ConnectedListener implements MessageHandler.BindCallback {
    final VB10HealthManager manager;
    private final DeviceStatusListener callback;

    ConnectedListener(VB10HealthManager manager, DeviceStatusListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onBound() {
        // Report the successful connection and stop the connect timeout
        if (callback != null) {
            callback.onBindResult(1);
        }
        if (manager.timer != null) {
            manager.timer.cancel();
        }
    }
}
