/*
 * When run, calls requestLayout on the given WrapContentHeightViewPager, so a layout pass can be
 * queued as a posted task.
 */
package com.jalnevo.xiaoxi.ui.view;

class LayoutRequestRunnable implements Runnable {
    final WrapContentHeightViewPager pager;

    LayoutRequestRunnable(WrapContentHeightViewPager wrapcontentheightviewpager) {
        pager = wrapcontentheightviewpager;
    }

    @Override
    public void run() {
        pager.requestLayout();
    }
}
