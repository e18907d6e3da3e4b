package com.syretix.mirror.health;

import com.syretix.mirror.util.DelayedRunner;
import com.syretix.mirror.util.FeatureSwitch;
import com.syretix.mirror.util.Logger;

class SyncStepTimeout implements DelayedRunner.Callback {
    final SyncStepTwo stepTwo;

    SyncStepTimeout(SyncStepTwo stepTwo) {
        this.stepTwo = stepTwo;
    }

    @Override
    public void onTimeout() {
        if (!FeatureSwitch.isEnabled()) {
            Logger.error("VB10HealthManager", "startSyncData onTimeOut onSyncResult(TIMEOUT)");
            if (stepTwo.stepOne.manager.syncListener != null) {
                stepTwo.stepOne.manager.syncListener.onHistoryLoaded(-3, null);
            }
            FeatureSwitch.setEnabled(true);
        }
    }
}
