/*
 * Routes taps on the skin-analysis list by position: row 0 does nothing, row 4 opens the advice
 * screen, and every other row, including positions past 4, fetches advice for that region using
 * the current test result's nature id.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalnevo.xiaoxi.bean.SkinAnalysisData;
import com.jalnevo.xiaoxi.skin.SkinAdviceActivity;

class SkinAnalysisItemClickListener implements AdapterView.OnItemClickListener {
    final SkinAnalysisFragment fragment;

    SkinAnalysisItemClickListener(SkinAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(SkinAnalysisFragment.TAG, position + "-------");
        SkinAnalysisData analysisData = (SkinAnalysisData) parent.getItemAtPosition(position);
        switch (position) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            default:
                analysisData.setNatureId(fragment.testResult.getNatureId());
                fragment.fetchRegionAdvice(analysisData);
                break;
            case 4:
                Intent intent = new Intent(fragment.activity, SkinAdviceActivity.class);
                // The isnull extra is true only when the row's trimmed action text equals the
                // fixed marker string; the row object itself goes along as skin_advise_data.
                if (analysisData.getAction_text().trim().equals("\u672a\u6d4b\u8bd5"))
                    intent.putExtra("isnull", true);
                else
                    intent.putExtra("isnull", false);
                intent.putExtra("skin_advise_data", analysisData);
                fragment.startActivity(intent);
                break;
        }
    }
}
