/*
 * Wheel listener that has the owning activity rebuild its date wheels after any scroll, then logs
 * the activity's birthday value.
 */
package com.jalnevo.xiaoxi.user;

import android.util.Log;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class BirthdayWheelListener implements OnWheelChangedListener {
    final BirthdayCollectActivity activity;

    BirthdayWheelListener(BirthdayCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // All three wheels are passed whichever one moved; wheel, oldValue and newValue are not
        // used.
        activity.updateDateWheels(activity.yearWheel, activity.monthWheel, activity.dayWheel);
        Log.d("BirthdayCollectActivity", activity.birthday + "----");
    }
}
