package com.obletec.bplusc.login.session;

/**
 * 用 SIM 卡登录（登录方式 5）时得到的令牌
 */
public final class LoginSession
{
    public static String token;

    private LoginSession()
    {
    }
}
