package com.jalnevo.xiaoxi.skin.fragment;

import com.syretix.mirror.health.callback.ConnectionStateListener;
import com.syretix.mirror.util.Logger;

class AutoReconnectListener implements ConnectionStateListener {
    final SkinAnalysisFragment fragment;

    AutoReconnectListener(SkinAnalysisFragment sf) {
        fragment = sf;
    }

    @Override
    public void onConnectionStateChanged(int i) {
        if (i == 2)
            Logger.error(SkinAnalysisFragment.TAG, (new StringBuilder("autorecon"))
                    .append("---------------CONNECTTING---").toString());
        else if (i == 1)
            Logger.error(SkinAnalysisFragment.TAG, (new StringBuilder("autorecon"))
                    .append("----------------BT_CONNECTED---").toString());
        else if (i == 3)
            Logger.error(SkinAnalysisFragment.TAG, (new StringBuilder("autorecon"))
                    .append("--------\u6b63\u5728\u5efa\u7acb\u8fde\u63a5--------BT_DISCONNECT---").toString());
    }
}
