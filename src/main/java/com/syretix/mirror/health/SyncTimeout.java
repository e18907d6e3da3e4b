/*
 * Watchdog that SyncCallback reschedules after each success. If it fires while the sync switch is
 * still off, it reports -3 with null data to the manager's sync listener. It then re-enables the
 * switch, reopening the gate setSyncDataListener closed.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.util.DelayedRunner;
import com.syretix.mirror.util.SyncSwitch;
import com.syretix.mirror.util.Logger;

class SyncTimeout implements DelayedRunner.Callback {
    final SyncCallback syncCallback;

    SyncTimeout(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void onTimeout() {
        if (!SyncSwitch.isEnabled()) {
            Logger.error("VB10HealthManager", "setOnSynTimeOutListener !LockUtils.isSynEnable()");
            if (syncCallback.manager.syncListener != null) {
                syncCallback.manager.syncListener.onHistoryLoaded(-3, null);
            }
            SyncSwitch.setEnabled(true);
        }
    }
}
