/*
 * Sends validateMySecurityQuestion and identifies the user by an x-obletec-msisdn header built
 * from LoginInfo's user name.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginInfo;

import java.util.HashMap;

/**
 * 验证安全问题的答案（参数 answer）；用户为找回密码时记入 LoginInfo 的用户名，放在 x-obletec-msisdn 头中。
 * 答案错误时回复 Response.ValidateMySecurityQuestionRsp.desc
 */
public class ValidateSecurityQuestionPresenter extends AbsPresenter {
    public ValidateSecurityQuestionPresenter(Handler handler) {
        this(handler, 21, "validateMySecurityQuestion");
    }

    /**
     * Package-private so a subclass such as SetPasswordPresenter can reuse the header logic with
     * its own type and request name.
     */
    ValidateSecurityQuestionPresenter(Handler handler, int type, String name) {
        super(handler, type, name);
    }

    @Override
    protected Bundle buildRequest(Bundle bundle) {
        // A fresh map is built on each call and stored under "hesders", replacing any header map
        // the caller put there.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", LoginInfo.getUserName());
        bundle.putSerializable("hesders", headers);
        return bundle;
    }
}
