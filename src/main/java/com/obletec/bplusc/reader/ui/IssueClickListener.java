/*
 * Click handler for the publish button on the comment page.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * 发表按钮：取输入的内容发出
 */
final class IssueClickListener implements View.OnClickListener {
    final CommentIssue activity;

    IssueClickListener(CommentIssue activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The text is stored on the page before submitContent runs, and the loading dialog is
        // shown first.
        activity.commentContent = activity.inputEdit.getText().toString();
        activity.showLoadingDialog();
        activity.submitContent();
    }
}
