/*
 * Timer callback reached through SyncRequestStep. If the sync switch is still off when it fires,
 * it reports -3 with null data to the manager's sync listener. It then turns the switch back on so
 * setSyncDataListener can start another sync.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.util.DelayedRunner;
import com.syretix.mirror.util.SyncSwitch;
import com.syretix.mirror.util.Logger;

class SyncRequestTimeout implements DelayedRunner.Callback {
    final SyncRequestStep requestStep;

    SyncRequestTimeout(SyncRequestStep requestStep) {
        this.requestStep = requestStep;
    }

    @Override
    public void onTimeout() {
        if (!SyncSwitch.isEnabled()) {
            Logger.error("VB10HealthManager", "startSyncData onTimeOut onSyncResult(TIMEOUT)");
            if (requestStep.dateStep.manager.syncListener != null) {
                requestStep.dateStep.manager.syncListener.onHistoryLoaded(-3, null);
            }
            SyncSwitch.setEnabled(true);
        }
    }
}
