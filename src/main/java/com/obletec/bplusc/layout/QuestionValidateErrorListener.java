/*
 * Error-dialog retry: a true flag resubmits the answer through submitAnswer. The false call, made
 * when there is no network, does nothing.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 出错对话框的重试：重新提交答案
 */
final class QuestionValidateErrorListener implements LoginCallback {
    private final PasswordSecurityQuestionValidate screen;

    QuestionValidateErrorListener(PasswordSecurityQuestionValidate screen) {
        this.screen = screen;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            PasswordSecurityQuestionValidate.submitAnswer(screen);
        }
    }
}
