/*
 * Cancelling the waiting dialog releases the screen's current presenter, when there is one. It
 * then clears the screen's presenter and progress dialog through its static helpers.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 取消等待框：放弃验证请求
 */
final class QuestionValidateCancelListener implements CancelCallback {
    private final PasswordSecurityQuestionValidate screen;

    QuestionValidateCancelListener(PasswordSecurityQuestionValidate screen) {
        this.screen = screen;
    }

    @Override
    public void cancel() {
        if (screen.presenter != null) {
            screen.presenter.release();
        }
        PasswordSecurityQuestionValidate.clearPresenter(screen);
        PasswordSecurityQuestionValidate.clearProgressDialog(screen);
    }
}
