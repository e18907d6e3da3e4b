package com.syretix.mirror.health;

import com.syretix.mirror.health.callback.DeviceStatusListener;
import com.syretix.mirror.util.CountdownTimer;

class ConnectTimeout implements CountdownTimer.Callback {
    private final DeviceStatusListener callback;

    ConnectTimeout(DeviceStatusListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTimer() {
        if (callback != null) {
            callback.onResult(0);
        }
    }
}
