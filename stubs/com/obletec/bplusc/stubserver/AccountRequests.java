/*
 * Part of the stand-in for the app's server (see StubServer): account requests. The sign-in is a
 * plain stand-in that checks the name and password that the server holds.
 */
package com.obletec.bplusc.stubserver;

/**
 * 账号：login（userName、password）→ LoginRsp 的 session、msisdn、loginType、verified、visitCount；
 * 用户不存在为 2006，密码错误为 2007
 */
public class AccountRequests implements StubRequests {
    @Override
    public void register(final StubServer server) {
        server.on("login", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                StubUser user = server.state.findUser(call.param("userName"));
                if (user == null) {
                    call.fail("2006");
                } else if (!user.password.equals(call.param("password"))) {
                    call.fail("2007");
                } else {
                    call.put("session", server.state.openSession(user)).put("msisdn", user.msisdn)
                            .put("loginType", user.loginType).put("verified", user.verified)
                            .put("visitCount", user.visitCount);
                }
            }
        });
    }
}
