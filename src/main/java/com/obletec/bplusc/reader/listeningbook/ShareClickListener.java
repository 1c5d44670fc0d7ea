/*
 * Handles the share button by opening the comment dialog through showCommentDialog on the activity
 * given at construction.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 分享：打开分享这一章的对话框
 */
final class ShareClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    ShareClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListeningBookActivity.showCommentDialog(activity);
    }
}
