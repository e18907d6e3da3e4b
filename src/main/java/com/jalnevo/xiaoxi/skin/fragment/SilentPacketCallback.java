/*
 * Satisfies UvCallback with an empty onRawPacket, so UV readings passed to it are discarded.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import com.syretix.mirror.health.callback.UvCallback;

class SilentPacketCallback implements UvCallback {
    final SkinAnalysisFragment fragment;

    SilentPacketCallback(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRawPacket(long time, int uv) {
    }
}
