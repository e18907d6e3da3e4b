/*
 * Satisfies HumitureCallback with an empty onRawData, so humidity and sensitivity readings passed
 * to it are dropped.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import com.syretix.mirror.health.callback.HumitureCallback;

class SilentDataCallback implements HumitureCallback {
    final SkinAnalysisFragment fragment;

    SilentDataCallback(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRawData(long time, int humidity, int sensitive) {
    }
}
