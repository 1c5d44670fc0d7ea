/*
 * Receives the submit outcome on the main thread for the comment page. arg1 of 0 shows a success
 * toast and closes the page. Any other value opens an ErrorDialog with that number as text, and
 * the dialog's retry comes back through resendRequest.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;

/**
 * 意见反馈、纸书评论和评论的回复：成功时提示并关闭页面；出错时显示出错对话框，重试即重发
 */
final class UiHandler extends Handler implements LoginCallback {
    final CommentIssue activity;

    UiHandler(CommentIssue activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.dismissLoadingDialog();
        if (msg.arg1 == 0) {
            // A null contentId selects the feedback text; otherwise the comment text is used.
            Toast.makeText(activity, activity.contentId == null ? R.string.feedback_success
                    : R.string.comment_issue_success, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            activity.errorDialog = new ErrorDialog(activity);
            // This handler is passed as the callback, so a retry from the dialog returns to
            // resendRequest below.
            activity.errorDialog.show(String.valueOf(msg.arg1), this);
        }
    }

    @Override
    public final void resendRequest(boolean networkAvailable) {
        // Without a network, nothing is resent and the loading dialog is not shown again.
        if (networkAvailable) {
            activity.showLoadingDialog();
            activity.submitContent();
        } else {
            Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
