/*
 * Sends stealBook through AbsPresenter; TYPE is public so other code can refer to the same number
 * 116.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 偷书的请求（偷书页面创建它；偷书由别人书架页面的 StealBookTask 发送）
 */
public class StealPresenter extends AbsPresenter {
    public static final int TYPE = 116;

    public StealPresenter(Handler handler) {
        super(handler, TYPE, "stealBook");
    }
}
