/*
 * Passes a click on the last guidance page's button to the adapter's registered
 * OnExperienceClickListener, and does nothing when none is set.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.util.Log;
import android.view.View;

class ExperienceClickListener implements View.OnClickListener {

    final GuidanceAdapter adapter;

    ExperienceClickListener(GuidanceAdapter adapter) {
        this.adapter = adapter;
    }



    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null) {
            Log.i("devuser", "------------");
            adapter.clickListener.onClick();
        }
    }
}
