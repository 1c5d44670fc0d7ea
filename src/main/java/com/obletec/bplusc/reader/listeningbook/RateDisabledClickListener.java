/*
 * Click handler for bitrates that cannot be chosen. The constructor ignores the activity, and
 * clicks do nothing.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 不能选的码率（离线时或没有这一路码流）
 */
final class RateDisabledClickListener implements View.OnClickListener {
    RateDisabledClickListener(ListeningBookActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
