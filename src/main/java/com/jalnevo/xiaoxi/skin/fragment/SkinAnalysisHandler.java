/*
 * Runs skin-analysis UI updates on the handler's thread, chosen by message.what: 9 starts a sync
 * after auto-connect, 1 only closes the loading dialog, and 0 shows the fragment's testResult.
 * Codes not listed are ignored.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SkinAnalysisHandler extends Handler {
    final SkinAnalysisFragment analysisFragment;

    SkinAnalysisHandler(SkinAnalysisFragment analysisFragment) {
        this.analysisFragment = analysisFragment;
    }

    @Override
    public void dispatchMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 9: {
                Log.i(SkinAnalysisFragment.TAG, "--------------------auto_connect_success");
                analysisFragment.beginSync();
                break;
            }
            case 1: {
                analysisFragment.loadingDialog.dismiss();
                break;
            }
            case 0: {
                // Case 0 reads testResult, so the sender must store a result in the fragment
                // before posting it; the trick list is replaced wholesale, not merged.
                analysisFragment.updateSkinImage(analysisFragment.testResult
                        .getRedRegion());
                analysisFragment.trickList.clear();
                analysisFragment.trickList.addAll(analysisFragment.testResult.getTrick());
                analysisFragment.adapter.notifyDataSetChanged();
                analysisFragment.updateSkinImage(analysisFragment.testResult
                        .getRedRegion());
                analysisFragment.loadingDialog.dismiss();
                break;
            }
        }
    }
}
