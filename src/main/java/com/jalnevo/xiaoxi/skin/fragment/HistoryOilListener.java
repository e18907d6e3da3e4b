/*
 * Receives history oil records from the mirror library and, when at least one arrives, replaces
 * the fragment's oilInfoList with them, uploads them and shows a toast; an empty or null list is
 * only logged.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.util.Log;
import android.widget.Toast;

import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.health.callback.ResponseCallback;

import java.util.List;

class HistoryOilListener implements ResponseCallback {
    final SkinAnalysisFragment fragment;

    HistoryOilListener(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHistoryLoaded(int code, List<YNFOilInfo> list) {
        // The result code is not checked; only the list's presence and size decide the branch.
        if (list != null && list.size() >= 1) {
            fragment.oilInfoList.clear();
            fragment.oilInfoList.addAll(list);
            Log.i(SkinAnalysisFragment.TAG, "synchistory"
                    + fragment.oilInfoList.toString());
            fragment.reportDataToServer(list);
            Toast.makeText(fragment.activity, "\u5df2\u540c\u6b65\u5386\u53f2\u6570\u636e", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Log.i(SkinAnalysisFragment.TAG, "no_sync");
        }
    }
}
