package com.syretix.mirror.health;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.util.DelayedRunner;

class SyncStepTwo implements DelayedRunner.Callback {
    final SyncStepOne stepOne;

    SyncStepTwo(SyncStepOne stepOne) {
        this.stepOne = stepOne;
    }

    @Override
    public void onTimeout() {
        BleActions.sendSyncBytes(new byte[1]);
        stepOne.manager.timer.cancel();
        stepOne.manager.timer.schedule(new SyncStepTimeout(this), 2500);
    }
}
