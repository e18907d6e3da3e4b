/*
 * First delayed sync step, run 3 seconds after setSyncDataListener: it sends the prepare-sync
 * action, then schedules SyncRequestStep 2.5 seconds later on the same timer.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.util.DelayedRunner;

class SyncDateStep implements DelayedRunner.Callback {
    final VB10HealthManager manager;

    SyncDateStep(VB10HealthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTimeout() {
        BleActions.prepareSync();
        manager.timer.cancel();
        manager.timer.schedule(new SyncRequestStep(this), 2500);
    }
}
