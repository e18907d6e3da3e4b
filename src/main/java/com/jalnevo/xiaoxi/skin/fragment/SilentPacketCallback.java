package com.jalnevo.xiaoxi.skin.fragment;

import com.syretix.mirror.health.callback.UvCallback;

class SilentPacketCallback implements UvCallback {
    final SkinAnalysisFragment fragment;

    SilentPacketCallback(SkinAnalysisFragment sf) {
        fragment = sf;
    }

    @Override
    public void onRawPacket(long l, int i) {
    }
}
