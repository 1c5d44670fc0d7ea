package com.obletec.bplusc.presenter.nativerequest;

/**
 * 应用内的操作请求（NativeService 的参数）
 */
public class NativeRequest {
}
