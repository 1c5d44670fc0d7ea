/*
 * Sends the login request and, when it succeeds, copies the reply into shared login state.
 * buildRequest raises LoginInfo.loginRunning and onResult lowers it on every outcome, so the flag
 * brackets one login attempt. On success onResult stores the account, session and visit count, and
 * it notifies HttpService whatever the code.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.briremex.client.httpservice.HttpService;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.login.VisitCountManager;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.util.CodeParser;

/**
 * 登录请求：参数 userName、password；成功时把账号和会话记入 LoginInfo，书架的访问次数记入 VisitCountManager
 */
public class LoginPresenter extends AbsPresenter {
    /** 回复的 what */
    public static final int TYPE = 3;

    public LoginPresenter(Handler handler) {
        super(handler, TYPE, "login");
    }

    @Override
    protected Bundle buildRequest(Bundle bundle) {
        LoginInfo.loginRunning = true;
        return bundle;
    }

    @Override
    protected Object onResult(int code, BookmarkResult result, Bundle data) {
        LoginInfo.loginRunning = false;
        if (code == 0 && result != null) {
            // The account comes from the bundle's userName and password, not from the reply, so
            // the credentials the caller sent are the ones stored.
            LoginInfo.setAccount(data.getString("userName"), data.getString("password"));
            // verified is true only when the reply text is exactly "true"; loginType goes through
            // CodeParser.parseInt with 0 as the fallback.
            LoginInfo.setLogin(result.getValue("Response.LoginRsp.session"),
                    result.getValue("Response.LoginRsp.msisdn"),
                    CodeParser.parseInt(result.getValue("Response.LoginRsp.loginType"), 0),
                    "true".equals(result.getValue("Response.LoginRsp.verified")));
            VisitCountManager.getInstance().visitCount =
                    CodeParser.parseInt(result.getValue("Response.LoginRsp.visitCount"), 0);
        }
        // Called for failures too, with the raw code, so HttpService is told about every login
        // attempt.
        HttpService.onLogin(code, data.getString("userName"));
        return result;
    }
}
