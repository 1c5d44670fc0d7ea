/*
 * Handles clicks by asking the activity given at construction to play the next chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 下一章
 */
final class NextClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    NextClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playNextChapter();
    }
}
