/*
 * Error-dialog retry: resubmits the user name only when resend is true. The false call made
 * without a network is ignored.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 出错对话框的重试：重新提交用户名
 */
final class RetrievePasswordErrorListener implements LoginCallback {
    private final NonMobileUserRetrievePassword screen;

    RetrievePasswordErrorListener(NonMobileUserRetrievePassword screen) {
        this.screen = screen;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            NonMobileUserRetrievePassword.submitUserName(screen);
        }
    }
}
