package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 取消等待框：放弃请求，恢复打开界面时的账号
 */
final class RetrievePasswordCancelListener implements CancelCallback {
    private final NonMobileUserRetrievePassword password;

    RetrievePasswordCancelListener(NonMobileUserRetrievePassword password) {
        this.password = password;
    }

    @Override
    public void cancel() {
        if (password.presenter != null) {
            password.presenter.release();
        }
        NonMobileUserRetrievePassword.clearPresenter(password);
        NonMobileUserRetrievePassword.clearProgressDialog(password);
        password.clearLoginState();
    }
}
