/*
 * Part of the stand-in for the app's server (see StubServer): the handling of one request.
 */
package com.obletec.bplusc.stubserver;

/**
 * 处理一个请求：读 call 的参数，用 call.put/begin/end 写回复，出错时 call.fail(码)
 */
public interface StubAction {
    void handle(StubCall call);
}
