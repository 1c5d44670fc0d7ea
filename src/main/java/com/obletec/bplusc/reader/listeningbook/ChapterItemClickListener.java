/*
 * Click handler for one bitrate option. It records the chosen bitrate, closes the popup, clears
 * the HQ button, switches the stream, and refreshes the rate buttons.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import java.util.HashMap;

/**
 * 码率弹层中的一项（码率选项的序号）：换到这一路码流，从当前位置接着听
 */
final class ChapterItemClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    private final int optionIndex;

    ChapterItemClickListener(ListeningBookActivity activity, int optionIndex) {
        this.activity = activity;
        this.optionIndex = optionIndex;
    }

    @Override
    public void onClick(View v) {
        // Each rate option is a HashMap, and the first value its values iterator returns is taken
        // as the Integer bitrate.
        activity.currentBitrate = (Integer) ((HashMap) activity.rateOptions.get(optionIndex)).values().iterator().next();
        if (activity.ratePopup != null) {
            activity.ratePopup.dismiss();
        }
        // The HQ button is deselected before switching because a specific option from the popup
        // has replaced it.
        activity.hqButton.setSelected(false);
        ListeningBookActivity.switchBitrate(activity);
        activity.updateRateButtons();
    }
}
