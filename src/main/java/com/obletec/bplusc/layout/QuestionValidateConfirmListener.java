/*
 * Confirm button handler that only forwards to PasswordSecurityQuestionValidate.submitAnswer for
 * this screen and keeps no state of its own.
 */
package com.obletec.bplusc.layout;

import android.view.View;

/**
 * 确定按钮：提交安全问题的答案
 */
final class QuestionValidateConfirmListener implements View.OnClickListener {
    private final PasswordSecurityQuestionValidate screen;

    QuestionValidateConfirmListener(PasswordSecurityQuestionValidate screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        PasswordSecurityQuestionValidate.submitAnswer(screen);
    }
}
