/*
 * Part of the stand-in for the app's server (see StubServer): a user account it holds.
 */
package com.obletec.bplusc.stubserver;

/**
 * 用户：名称、密码、手机号、登录方式、是否已验证、安全问题和答案
 */
public class StubUser {
    public String name;

    public String password;

    public String msisdn;

    public int loginType = 1;

    public boolean verified = true;

    public String question;

    public String answer;

    /** 书架在上次清零后被访问的次数 */
    public int visitCount;
}
