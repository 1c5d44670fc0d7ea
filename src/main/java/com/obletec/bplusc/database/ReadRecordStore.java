/*
 * Writes and reads the readrecord table, one row per book keyed by content_id, through
 * DatabaseManager's save and row helpers. Each writer builds a ContentValues holding only its
 * non-null fields. A save therefore updates just those columns of an existing row and leaves the
 * rest. Every write except updateBookmarkId also stamps time with the current epoch seconds. add
 * puts the book on the shelf with status 1, while addBook and saveRecord share one private save
 * that fills in the reading position.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;

import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.database.model.ShelfItem;

/**
 * 阅读记录表 readrecord：读过或加入书架的在线书，每本书一行。status 为 1 表示加入了书架
 */
public final class ReadRecordStore
{
    private static final ReadRecordStore instance = new ReadRecordStore();

    private ReadRecordStore()
    {
    }

    public static ReadRecordStore getInstance()
    {
        return instance;
    }

    /** 只放入非空的值，保存时不覆盖已有的列 */
    static void put(ContentValues v, String key, Object value)
    {
        // Integer is checked first so it is stored as a number. Any other non-null value is stored
        // through toString, and null is skipped entirely.
        if (value instanceof Integer)
        {
            v.put(key, (Integer) value);
        }
        else if (value != null)
        {
            v.put(key, value.toString());
        }
    }

    public boolean contains(String contentId)
    {
        // Only content_id is requested, since whether the row exists is all that matters.
        return DatabaseManager.row("readrecord", contentId, "content_id") != null;
    }

    public void add(ShelfItem item)
    {
        ContentValues v = new ContentValues();
        put(v, "book_name", item.bookName);
        put(v, "content_type", item.contentType);
        // Dereferences item.chapterInfo, so it must not be null; ShelfItem creates one by default.
        put(v, "chapter_id", item.chapterInfo.chapterId);
        put(v, "cover_url", item.bigLogo);
        put(v, "source", item.source);
        put(v, "status", 1);
        // Milliseconds are divided down to seconds and cast to int; for example 1700000000123 ms
        // gives 1700000000.
        put(v, "time", (int) (System.currentTimeMillis() / 1000));
        DatabaseManager.save("readrecord", item.contentId, v);
    }

    public void addBook(String contentId, String bookName, String productId, String chapterId,
        String chapterName, String coverUrl, int offset, String percent, String authorName,
        Integer recordType, Integer status)
    {
        ContentValues v = new ContentValues();
        put(v, "product_id", productId);
        // status may be null, in which case an existing row keeps its status.
        put(v, "status", status);
        // contentType and extraInfo are passed as null, so this path never writes those two
        // columns.
        save(contentId, bookName, null, chapterId, chapterName, authorName, coverUrl, offset, percent,
            null, recordType, v);
    }

    public void saveRecord(String contentId, String bookName, int contentType, String chapterId,
        String chapterName, String authorName, String coverUrl, int offset, String percent,
        String extraInfo, Integer recordType)
    {
        // Unlike addBook, content_type is always written here, as the decimal text of contentType.
        save(contentId, bookName, String.valueOf(contentType), chapterId, chapterName, authorName, coverUrl,
            offset, percent, extraInfo, recordType, new ContentValues());
    }

    private static void save(String contentId, String bookName, String contentType, String chapterId,
        String chapterName, String authorName, String coverUrl, int offset, String percent,
        String extraInfo, Integer recordType, ContentValues v)
    {
        put(v, "book_name", bookName);
        put(v, "content_type", contentType);
        put(v, "chapter_id", chapterId);
        put(v, "chapter_name", chapterName);
        put(v, "author_name", authorName);
        put(v, "cover_url", coverUrl);
        // offset is a primitive int, so read_offset is always written, 0 included, unlike the
        // nullable fields.
        put(v, "read_offset", offset);
        put(v, "percent", percent);
        put(v, "extra_info", extraInfo);
        put(v, "record_type", recordType);
        put(v, "time", (int) (System.currentTimeMillis() / 1000));
        DatabaseManager.save("readrecord", contentId, v);
    }

    /** 阅读记录中的书签；没有这本书时返回 null */
    public BookmarkRecord getBookmark(String contentId)
    {
        // The column order here fixes the indexes read below: 0 is bookmark_id and 1 is
        // chapter_id.
        String[] row = DatabaseManager.row("readrecord", contentId, "bookmark_id", "chapter_id");
        if (row == null)
        {
            return null;
        }
        BookmarkRecord record = new BookmarkRecord();
        record.bookmarkId = row[0];
        record.chapterId = row[1];
        return record;
    }

    public void updateBookmarkId(String contentId, String bookmarkId)
    {
        ContentValues v = new ContentValues();
        // Only bookmark_id is set and time is not stamped, so the book's other columns and its
        // time stay as they were. For a new book, a row holding just content_id and bookmark_id is
        // created.
        v.put("bookmark_id", bookmarkId);
        DatabaseManager.save("readrecord", contentId, v);
    }
}
