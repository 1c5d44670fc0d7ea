package com.briremex.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

/**
 * android请求服务接口
 *
 */
public interface NativeService {

    /**
     * 服务是否可用
     */
    boolean isReady();

    /**
     * 发起请求
     *
     * @param req
     *            操作请求
     * @param callback
     *            请求回调
     */
    void executeAsync(NativeRequest req, ICallBack callback);

    /**
     * 同步请求
     *
     * @param req
     *            操作请求
     * @param callback
     *            回调函数
     */
    void execute(NativeRequest req, ICallBack callback);

    /**
     * 释放APP服务
     *
     */
    void release();
}
