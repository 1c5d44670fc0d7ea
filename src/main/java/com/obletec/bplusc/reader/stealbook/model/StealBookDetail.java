/*
 * Plain holder of the server's steal-book detail; every field, including the counts and the
 * stealable flag, stays a string, so callers must parse numbers themselves.
 */
package com.obletec.bplusc.reader.stealbook.model;

/**
 * 可偷的书的详情：是否可偷（"1"），书的标识，被偷次数，书名、作者、简介、封面，偷到后可免费阅读的分钟数和章数，
 * 本人今天剩下的偷书次数，可偷的章数
 */
public class StealBookDetail {
    public String stealable;

    public String contentId;

    public String productId;

    public String stolenTimes;

    public String bookName;

    public String author;

    public String description;

    public String minute;

    public String count;

    public String coverUrl;

    public String stealTimes;

    public String stealableChapters;
}
