/*
 * Plain holder that ReadRecordStore.getBookmark fills from a readrecord row.
 */
package com.obletec.bplusc.database.model;

/**
 * 阅读记录中的书签：服务器书签编号和所在章节
 */
public class BookmarkRecord
{
    public String bookmarkId;

    public String chapterId;
}
