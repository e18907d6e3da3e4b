/*
 * One-shot layout listener that, after the first layout pass, stores the visible height below the
 * measured layout and picks a starting scale so that neither side of the bitmap is smaller than
 * maxWidth (screen width minus 12). It then records that scale as the activity's minimum and
 * applies the centred matrix to the image view.
 */
package com.jalnevo.xiaoxi.user;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class ClipPictureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ClipPictureActivity activity;
    private final LinearLayout layout;
    /**
     * Guards onGlobalLayout so the matrix is scaled only once, because the callback can fire on
     * every layout pass and postScale would compound.
     */
    boolean layoutPending;


    ClipPictureLayoutListener(ClipPictureActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
        layoutPending = true;
    }

    @Override
    public void onGlobalLayout() {
        if (layoutPending) {
            layoutPending = false;
            activity.displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - layout.getMeasuredHeight();
            int maxWidth = activity.screenWidth - 12;
            float scale;
            if (maxWidth != activity.bitmapWidth) {
                scale = (((float) maxWidth) * 1.0f) / ((float) activity.bitmapWidth);
                int tempHeight = (int) ((((float) activity.bitmapHeight) * scale) + 0.5d);
                // Example: maxWidth 708 with a 1416x708 bitmap gives scale 0.5 and height 354,
                // which is below 708, so the scale becomes 708/708 = 1 and the width stays 1416.
                if (tempHeight < maxWidth) {
                    scale = (((float) maxWidth) * 1.0f) / ((float) activity.bitmapHeight);
                }
            } else if (activity.bitmapHeight < maxWidth) {
                scale = (((float) maxWidth) * 1.0f) / ((float) activity.bitmapHeight);
            } else {
                scale = 1.0f;
            }
            activity.currentMatrix.postScale(scale, scale);
            activity.MIN_SCALE = scale;
            activity.resetCenter();
            activity.sourceImage.setImageMatrix(activity.currentMatrix);
        }
    }
}
