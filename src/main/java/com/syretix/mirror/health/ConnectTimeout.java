/*
 * Timer callback armed by VB10HealthManager.connect; when it fires it reports bind result 0
 * (failure) to the caller's listener, skipping a null listener.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.health.callback.DeviceStatusListener;
import com.syretix.mirror.util.DelayedRunner;

class ConnectTimeout implements DelayedRunner.Callback {
    private final DeviceStatusListener callback;

    ConnectTimeout(DeviceStatusListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeout() {
        if (callback != null) {
            callback.onBindResult(0);
        }
    }
}
