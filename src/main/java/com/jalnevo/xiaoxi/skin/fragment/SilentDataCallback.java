package com.jalnevo.xiaoxi.skin.fragment;

import com.syretix.mirror.health.callback.HumitureCallback;

class SilentDataCallback implements HumitureCallback {
    final SkinAnalysisFragment fragment;

    SilentDataCallback(SkinAnalysisFragment sf) {
        fragment = sf;
    }

    @Override
    public void onRawData(long l, int i, int j) {
    }
}
