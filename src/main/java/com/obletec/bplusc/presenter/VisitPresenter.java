/*
 * Sends resetVisit under TYPE 115; reset is the entry point and adds no parameters of its own.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

/**
 * 访客数：reset 把服务器上本人书架的访问次数清零
 */
public class VisitPresenter extends AbsPresenter {
    public static final int TYPE = 115;

    public VisitPresenter(Handler handler) {
        super(handler, TYPE, "resetVisit");
    }

    public void reset() {
        // Sends an empty bundle, so the request carries no parameters.
        sendRequest(new Bundle());
    }
}
