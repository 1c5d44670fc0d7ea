/*
 * Click handler for the confirm button of the exit dialog.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * 退出确认框的确定：放弃输入的内容，关闭页面
 */
final class ConfirmExitListener implements View.OnClickListener {
    final CommentIssue activity;

    final ReaderDialog dialog;

    ConfirmExitListener(CommentIssue activity, ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before finish so that it is not left attached to a window that
        // is closing.
        dialog.dismiss();
        activity.finish();
    }
}
