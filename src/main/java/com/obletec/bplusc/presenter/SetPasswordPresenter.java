/*
 * Reuses ValidateSecurityQuestionPresenter's header building to send setMyPassword under 22, so
 * the user is again taken from LoginInfo.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 找回密码时设置新密码：参数 answer（安全问题的答案）和 newPassword，用户同 ValidateSecurityQuestionPresenter
 */
public class SetPasswordPresenter extends ValidateSecurityQuestionPresenter {
    public SetPasswordPresenter(Handler handler) {
        super(handler, 22, "setMyPassword");
    }
}
