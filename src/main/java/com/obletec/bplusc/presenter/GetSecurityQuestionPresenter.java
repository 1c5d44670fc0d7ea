package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 取用户的安全问题：用户由调用者在 "hesders" 中给出的 x-obletec-msisdn 头指定；
 * 回复 Response.GetMySecurityQuestionRsp.question
 */
public class GetSecurityQuestionPresenter extends AbsPresenter {
    public GetSecurityQuestionPresenter(Handler handler) {
        super(handler, 20, "getMySecurityQuestion");
    }
}
