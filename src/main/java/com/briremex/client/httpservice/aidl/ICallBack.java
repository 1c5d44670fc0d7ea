package com.briremex.client.httpservice.aidl;

import android.os.Bundle;

/**
 * 请求返回回调
 *
 */
public interface ICallBack {

    /**
     * 回调函数
     *
     * @param action 操作码
     * @param bundle 返回结果
     */
    void onCallback(String action, Bundle bundle);
}
