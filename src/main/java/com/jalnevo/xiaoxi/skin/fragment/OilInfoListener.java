/*
 * Handles a single live oil reading by replacing the fragment's oilInfoList with just that reading
 * and uploading the resulting one-element list, so each reading is reported on its own.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.util.Log;

import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.health.callback.OilInfoCallback;

class OilInfoListener implements OilInfoCallback {
    final SkinAnalysisFragment fragment;

    OilInfoListener(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOilInfo(YNFOilInfo oilInfo) {
        fragment.oilInfoList.clear();
        fragment.oilInfoList.add(oilInfo);
        Log.i(SkinAnalysisFragment.TAG, "-----wateroilsize-----" + fragment.oilInfoList.size());
        fragment.reportDataToServer(fragment.oilInfoList);
    }
}
