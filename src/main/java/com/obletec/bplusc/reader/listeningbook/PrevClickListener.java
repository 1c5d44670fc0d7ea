/*
 * Handles clicks by asking the activity given at construction to play the previous chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 上一章
 */
final class PrevClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    PrevClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playPreviousChapter();
    }
}
