/*
 * Closes the bitrate popup when a touch lands outside it, and unselects hqButton.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点在码率弹层外时关闭弹层
 */
final class RatePopupTouchInterceptor implements View.OnTouchListener {
    private final ListeningBookActivity activity;

    RatePopupTouchInterceptor(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the outside touch; every other event returns false and is
        // handled normally.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            activity.ratePopup.dismiss();
            activity.hqButton.setSelected(false);
            return true;
        }
        return false;
    }
}
