/*
 * Row data filled by GuestListTask and shown by GuestListAdapter.
 */
package com.obletec.bplusc.reader.stealbook.model;

/**
 * 一位访客：昵称、用户名、手机号和访问时间
 */
public class GuestInfo {
    public String nickName;

    public String userName;

    public String phoneNumber;

    public String visitTime;
}
