/*
 * Reads and writes rows of the bookmark table by content_id through DatabaseManager's row and save
 * helpers, so each write either updates the book's existing row or creates it.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;

/**
 * 本地书签表 bookmark：不在阅读记录中的书（如听书）的位置和服务器书签编号，每本书一行
 */
public final class LocalBookmarkDb
{
    private static final LocalBookmarkDb instance = new LocalBookmarkDb();

    private LocalBookmarkDb()
    {
    }

    public static LocalBookmarkDb getInstance()
    {
        return instance;
    }

    public String getBookmarkId(String contentId)
    {
        // null when the book has no row in the bookmark table.
        String[] row = DatabaseManager.row("bookmark", contentId, "bookmark_id");
        return row == null ? null : row[0];
    }

    public void updateBookmarkId(String contentId, String bookmarkId)
    {
        ContentValues v = new ContentValues();
        // Only bookmark_id is set, so an update leaves the stored position columns as they were.
        v.put("bookmark_id", bookmarkId);
        DatabaseManager.save("bookmark", contentId, v);
    }

    public void saveBookmark(String contentId, String productId, int contentType, String chapterId,
        String voiceId, String chapterName, String chapterUrl, int offset, String percent, String imageUrl)
    {
        ContentValues v = new ContentValues();
        // ReadRecordStore.put skips null values, so a null argument keeps the column's current
        // value on update instead of clearing it.
        ReadRecordStore.put(v, "product_id", productId);
        // content_type is stored as the decimal text of the int; for example 3 becomes "3".
        v.put("content_type", String.valueOf(contentType));
        ReadRecordStore.put(v, "chapter_id", chapterId);
        ReadRecordStore.put(v, "voice_id", voiceId);
        ReadRecordStore.put(v, "chapter_name", chapterName);
        ReadRecordStore.put(v, "chapter_url", chapterUrl);
        // offset is put directly, so it is always written, even when it is 0.
        v.put("read_offset", offset);
        ReadRecordStore.put(v, "percent", percent);
        ReadRecordStore.put(v, "image_url", imageUrl);
        DatabaseManager.save("bookmark", contentId, v);
    }
}
