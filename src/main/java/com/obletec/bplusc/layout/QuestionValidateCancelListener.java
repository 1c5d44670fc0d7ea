package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 取消等待框：放弃验证请求
 */
final class QuestionValidateCancelListener implements CancelCallback {
    private final PasswordSecurityQuestionValidate validate;

    QuestionValidateCancelListener(PasswordSecurityQuestionValidate validate) {
        this.validate = validate;
    }

    @Override
    public void cancel() {
        if (validate.presenter != null) {
            validate.presenter.release();
        }
        PasswordSecurityQuestionValidate.clearPresenter(validate);
        PasswordSecurityQuestionValidate.clearProgressDialog(validate);
    }
}
