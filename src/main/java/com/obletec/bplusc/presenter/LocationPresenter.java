/*
 * Sends uploadLocation through AbsPresenter; TYPE is public so other code can refer to the same
 * number 113.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 上报位置的请求（偷书页面创建它，位置随搜索请求一起发送）
 */
public class LocationPresenter extends AbsPresenter {
    public static final int TYPE = 113;

    public LocationPresenter(Handler handler) {
        super(handler, TYPE, "uploadLocation");
    }
}
