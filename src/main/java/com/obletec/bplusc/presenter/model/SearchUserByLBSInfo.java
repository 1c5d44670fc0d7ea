/*
 * Immutable record of one nearby user as UserListParser builds it. Every field keeps the reply's
 * text, so gender and distance are strings and a missing field is an empty string rather than
 * null.
 */
package com.obletec.bplusc.presenter.model;

/**
 * 附近的一个用户：手机号、昵称、性别（-1 未知，1 男，2 女）、距离（米）和书架上的第一本书
 */
public class SearchUserByLBSInfo {
    private final String msisdn;

    private final String nickName;

    private final String gender;

    private final String distance;

    private final String bookName;

    public SearchUserByLBSInfo(String msisdn, String nickName, String gender, String distance, String bookName) {
        this.msisdn = msisdn;
        this.nickName = nickName;
        this.gender = gender;
        this.distance = distance;
        this.bookName = bookName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getDistance() {
        return distance;
    }

    public String getBookName() {
        return bookName;
    }
}
