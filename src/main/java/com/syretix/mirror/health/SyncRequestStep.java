/*
 * One step of history sync run by a DelayedRunner. When it fires, it resends the sync request and
 * re-arms the shared timer with the next timeout step.
 */
package com.syretix.mirror.health;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.util.DelayedRunner;

class SyncRequestStep implements DelayedRunner.Callback {
    final SyncDateStep dateStep;

    SyncRequestStep(SyncDateStep dateStep) {
        this.dateStep = dateStep;
    }

    @Override
    public void onTimeout() {
        // The same single zero byte that requestHistoryData sends.
        BleActions.sendSyncBytes(new byte[1]);
        // The timer belongs to the manager reached through dateStep, so this step shares it with
        // the date step.
        dateStep.manager.timer.cancel();
        dateStep.manager.timer.schedule(new SyncRequestTimeout(this), 2500);
    }
}
