/*
 * Sends submitFeedback through AbsPresenter; TYPE is public so other code can refer to the same
 * number 120.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 意见反馈：content（反馈内容，后附客户端信息），需登录
 */
public class FeedbackPresenter extends AbsPresenter {
    public static final int TYPE = 120;

    public FeedbackPresenter(Handler handler) {
        super(handler, TYPE, "submitFeedback");
    }
}
