/*
 * Handles the bitrate button; each click toggles the bitrate popup on the activity it was built
 * with.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 码率按钮：打开或关闭码率弹层
 */
final class RateClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    RateClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleRatePopup();
    }
}
