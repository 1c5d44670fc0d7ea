/*
 * Click handler for the cancel button of the exit dialog.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * 退出确认框的取消：留在页面继续编辑
 */
final class CancelExitListener implements View.OnClickListener {
    final CommentIssue activity;

    final ReaderDialog dialog;

    CancelExitListener(CommentIssue activity, ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only the dialog closes; the page and the text typed in it stay as they are.
        dialog.dismiss();
    }
}
