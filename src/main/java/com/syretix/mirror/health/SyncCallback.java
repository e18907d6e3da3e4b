/*
 * Result listener that setSyncDataListener installs on MessageHandler. Each success restarts a
 * 5-second SyncTimeout on the manager timer, so the timeout fires only after 5 seconds without a
 * success; a failure just cancels the timer.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.util.Logger;
import com.syretix.mirror.util.MessageHandler;

class SyncCallback implements MessageHandler.ResultListener {
    final VB10HealthManager manager;

    SyncCallback(VB10HealthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        Logger.error("VB10HealthManager", "setOnSynTimeOutListener onDataSynEnd()");
        manager.timer.cancel();
    }

    @Override
    public void onSuccess() {
        Logger.error("VB10HealthManager", "setOnSynTimeOutListener onDataActive()");
        manager.timer.cancel();
        manager.timer.schedule(new SyncTimeout(this), 5000);
    }
}
