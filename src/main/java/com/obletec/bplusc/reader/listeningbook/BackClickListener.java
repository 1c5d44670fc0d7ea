/*
 * Click handler that first saves the read record and then calls backToLastView, so the position is
 * stored before the view goes away.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 返回：记下收听的位置后离开
 */
final class BackClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    BackClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListeningBookActivity.saveReadRecord(activity);
        activity.backToLastView();
    }
}
