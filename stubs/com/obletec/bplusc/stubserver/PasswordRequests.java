/*
 * Part of the stand-in for the app's server (see StubServer): password recovery through the
 * security question that StubState holds for each user.
 */
package com.obletec.bplusc.stubserver;

/**
 * 找回密码，用户由头 x-obletec-msisdn（用户名或手机号）指定，不需要登录：
 * getMySecurityQuestion → question（用户不存在 2006，未设安全问题 7155）；
 * validateMySecurityQuestion（answer）→ 答案错误 7116 和 desc，用户不存在或未设问题 7121；
 * setMyPassword（answer、newPassword）→ 先同样验证答案，再改密码
 */
public class PasswordRequests implements StubRequests {
    @Override
    public void register(final StubServer server) {
        server.on("getMySecurityQuestion", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                StubUser user = server.state.findUser(call.header("x-obletec-msisdn"));
                if (user == null) {
                    call.fail("2006");
                } else if (user.question == null) {
                    call.fail("7155");
                } else {
                    call.put("question", user.question);
                }
            }
        });
        server.on("validateMySecurityQuestion", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                checkAnswer(server, call);
            }
        });
        server.on("setMyPassword", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                StubUser user = checkAnswer(server, call);
                if (user != null) {
                    user.password = call.param("newPassword");
                }
            }
        });
    }

    /** 答案正确时为该用户，否则写好出错的回复并返回 null */
    static StubUser checkAnswer(StubServer server, StubCall call) {
        StubUser user = server.state.findUser(call.header("x-obletec-msisdn"));
        if (user == null || user.question == null) {
            call.fail("7121");
            return null;
        }
        if (!user.answer.equals(call.param("answer"))) {
            call.fail("7116");
            call.put("desc", "安全问题的答案不正确");
            return null;
        }
        return user;
    }
}
