/*
 * Forwards any change on any birthday wheel to the popup's updateDateWheels, so each scroll
 * re-clamps months and days and rebuilds the date text.
 */
package com.jalnevo.xiaoxi.ui.view;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class BirthdayWheelListener implements OnWheelChangedListener {
    final BirthdayPickerPopup owner;

    BirthdayWheelListener(BirthdayPickerPopup birthdayPickerPopup) {
        owner = birthdayPickerPopup;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        owner.updateDateWheels(owner.yearWheel, owner.monthWheel, owner.dayWheel);
    }
}
