/*
 * Plain public fields for one shelved book; chapterInfo starts as a new BookmarkRecord, not null.
 */
package com.obletec.bplusc.database.model;

/**
 * 加入书架的一本书
 */
public class ShelfItem
{
    public String contentId;

    public String bookName;

    public String contentType;

    public String bigLogo;

    /** 来源 */
    public String source;

    public BookmarkRecord chapterInfo = new BookmarkRecord();
}
