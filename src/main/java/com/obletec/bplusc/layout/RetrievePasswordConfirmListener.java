/*
 * Confirm button handler that only forwards to NonMobileUserRetrievePassword.submitUserName, where
 * the checking and the request take place.
 */
package com.obletec.bplusc.layout;

import android.view.View;

/**
 * 确定按钮：校验用户名并请求安全问题
 */
final class RetrievePasswordConfirmListener implements View.OnClickListener {
    private final NonMobileUserRetrievePassword screen;

    RetrievePasswordConfirmListener(NonMobileUserRetrievePassword screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        NonMobileUserRetrievePassword.submitUserName(screen);
    }
}
