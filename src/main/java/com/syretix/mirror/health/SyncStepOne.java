package com.syretix.mirror.health;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.util.DelayedRunner;

class SyncStepOne implements DelayedRunner.Callback {
    final VB10HealthManager manager;

    SyncStepOne(VB10HealthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTimeout() {
        BleActions.prepareSync();
        manager.timer.cancel();
        manager.timer.schedule(new SyncStepTwo(this), 2500);
    }
}
