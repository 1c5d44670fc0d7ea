/*
 * Sends getWelcomeInfo through AbsPresenter under TYPE 22, which is public so other code can refer
 * to the same number.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 取下次启动时的欢迎图：回复 GetWelcomeInfoRsp 的 pollingType、pollingTime 和 WelcomeList.Welcome
 */
public class MainScreenPresenter extends AbsPresenter {
    public static final int TYPE = 22;

    public MainScreenPresenter(Handler handler) {
        super(handler, TYPE, "getWelcomeInfo");
    }
}
