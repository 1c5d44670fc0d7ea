package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

/**
 * 应用内的操作请求：操作码和参数
 */
public class NativeRequest {
    public String action;
    public Bundle extras;

    public NativeRequest(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
    }
}
