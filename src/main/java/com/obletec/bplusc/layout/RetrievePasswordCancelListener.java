/*
 * Cancelling the waiting dialog releases the screen's current presenter, if any. It clears the
 * presenter and progress dialog through static helpers, then calls clearLoginState on the screen.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 取消等待框：放弃请求，恢复打开界面时的账号
 */
final class RetrievePasswordCancelListener implements CancelCallback {
    private final NonMobileUserRetrievePassword screen;

    RetrievePasswordCancelListener(NonMobileUserRetrievePassword screen) {
        this.screen = screen;
    }

    @Override
    public void cancel() {
        if (screen.presenter != null) {
            screen.presenter.release();
        }
        NonMobileUserRetrievePassword.clearPresenter(screen);
        NonMobileUserRetrievePassword.clearProgressDialog(screen);
        screen.clearLoginState();
    }
}
