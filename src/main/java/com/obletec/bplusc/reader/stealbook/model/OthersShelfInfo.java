/*
 * Plain holder of strings and a raw book list; the flags stay as the server's strings and are not
 * converted to booleans.
 */
package com.obletec.bplusc.reader.stealbook.model;

import java.util.List;

/**
 * 别人的书架：主人的用户名，书架是否公开（"1"），书（公开时才有），最近在读的书和它的链接，
 * 书城地址，是否已关注主人（"1"/"0"）
 */
public class OthersShelfInfo {
    public String userId;

    public String shelfVisible;

    public List bookList;

    public String recentRead;

    public String recentReadLink;

    public String bookstoreUrl;

    public String attentionState;
}
