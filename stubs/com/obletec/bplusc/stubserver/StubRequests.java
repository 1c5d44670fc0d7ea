/*
 * Part of the stand-in for the app's server (see StubServer): one area's requests.
 */
package com.obletec.bplusc.stubserver;

/**
 * 一个领域的请求：在 register 中用 server.on 登记；领域自己的状态放在实现类的字段中
 */
public interface StubRequests {
    void register(StubServer server);
}
