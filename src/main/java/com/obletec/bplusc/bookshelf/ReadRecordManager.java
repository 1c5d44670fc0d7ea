/*
 * Singleton facade over the shelf's two SQLite tables: readrecord for reading history and download
 * for download entries. Each call fetches the writable database from DatabaseManager, so no open
 * and close calls need pairing. getInstance initializes StorageUtils with the given context the
 * first time it has none. Deletions go through plain SQL or through BookDatabase, and the file
 * variants then delete the files the record names.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架记录的管理：阅读记录(ReadRecordStore)和下载记录(BookDatabase)的删除、分组和进度保存
 */
public final class ReadRecordManager
{
    private static final ReadRecordManager instance = new ReadRecordManager();

    private ReadRecordManager()
    {
    }

    /**
     * The context is used only for that first StorageUtils.init; later calls ignore it.
     */
    public static ReadRecordManager getInstance(Context context)
    {
        if (StorageUtils.getContext() == null)
        {
            StorageUtils.init(context);
        }
        return instance;
    }

    private static SQLiteDatabase db()
    {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /** 打开数据库，没有表时建表 */
    public void load()
    {
        db();
    }

    public void deleteRecentRecord(String contentId)
    {
        // Removes every readrecord row for the id and leaves any download rows in place.
        db().delete("readrecord", "content_id = ?", new String[] {contentId});
    }

    /** 删除一本书的全部下载记录 */
    public void deleteDownloadRecord(String contentId)
    {
        db().delete("download", "content_id = ?", new String[] {contentId});
    }

    /** 删除本地书的记录，deleteFile 时连同文件 */
    public void deleteLocalBook(DownloadData book, boolean deleteFile)
    {
        // The record goes first; File.delete returns false instead of throwing when the file is
        // already gone, so a missing file does not stop the call.
        BookDatabase.getInstance().delete(book);
        if (deleteFile && book.filePath != null)
        {
            new File(book.filePath).delete();
        }
    }

    /** 分章下载的书的各章记录 */
    public List getChapterDownloads(DownloadData book)
    {
        return BookDatabase.getInstance().query("content_id = ?", new String[] {book.contentId}, "chapter_id");
    }

    /** 删除下载记录和已下载的文件 */
    public void deleteDownloadData(DownloadData data)
    {
        BookDatabase.getInstance().delete(data);
        if (data.filePath != null)
        {
            new File(data.filePath).delete();
        }
        // Also deletes each volume file; data.fascicles must be non-null or this loop throws.
        for (Object f : data.fascicles)
        {
            String path = ((DownloadFascicle) f).filePath;
            if (path != null)
            {
                new File(path).delete();
            }
        }
    }

    /** 书架上已有的分组名 */
    public List getFolders()
    {
        List<String> folders = new ArrayList<String>();
        // UNION merges names from both tables and drops duplicates, so a group used in both
        // appears once; null names fail the <> '' test in SQL and are left out as well.
        Cursor c = db().rawQuery("SELECT folder_name FROM download WHERE folder_name <> ''"
            + " UNION SELECT folder_name FROM readrecord WHERE folder_name <> ''", null);
        while (c.moveToNext())
        {
            folders.add(c.getString(0));
        }
        c.close();
        return folders;
    }

    /** 保存阅读进度；voiceId 存为附加信息 */
    public void saveRecord(int contentType, String contentId, String chapterId, String voiceId, int offset,
        String percent)
    {
        // Passes null for the fields this call has no value for, so only id, type, chapter,
        // offset, percent and voiceId are supplied.
        ReadRecordStore.getInstance().saveRecord(contentId, null, contentType, chapterId, null, null, null,
            offset, percent, voiceId, null);
    }

    /** 阅读记录，最近读的在前；shelfOnly 时只取书架上的（status 为 1） */
    public List<DownloadData> getRecords(boolean shelfOnly)
    {
        List<DownloadData> records = new ArrayList<DownloadData>();
        // With shelfOnly false every row comes back; time DESC puts the most recently saved record
        // first.
        Cursor c = db().query("readrecord", null, shelfOnly ? "status = ?" : null, shelfOnly ? new String[] {"1"} : null,
            null, null, "time DESC");
        while (c.moveToNext())
        {
            DownloadData d = new DownloadData();
            // Copies readrecord columns into DownloadData fields; percent goes to progressText and
            // cover_url to bigLogo, and filePath stays unset.
            d.contentId = c.getString(c.getColumnIndex("content_id"));
            d.contentName = c.getString(c.getColumnIndex("book_name"));
            d.contentType = c.getString(c.getColumnIndex("content_type"));
            d.chapterId = c.getString(c.getColumnIndex("chapter_id"));
            d.chapterName = c.getString(c.getColumnIndex("chapter_name"));
            d.authorName = c.getString(c.getColumnIndex("author_name"));
            d.bigLogo = c.getString(c.getColumnIndex("cover_url"));
            d.progressText = c.getString(c.getColumnIndex("percent"));
            d.lastReadPosition = c.getInt(c.getColumnIndex("read_offset"));
            d.bookmarkId = c.getString(c.getColumnIndex("bookmark_id"));
            d.folderName = c.getString(c.getColumnIndex("folder_name"));
            records.add(d);
        }
        c.close();
        return records;
    }

    /** 保存书架上一项的分组：阅读记录（status 1）改 readrecord，其余改下载记录 */
    public void updateItem(BookshelfItem item)
    {
        ContentValues v = new ContentValues();
        v.put("folder_name", item.book.folderName);
        // Only folder_name is written, on every row with that content id in the chosen table;
        // status 1 marks an item that ShelfDataManager built from readrecord.
        db().update(item.status == 1 ? "readrecord" : "download", v, "content_id = ?",
            new String[] {item.book.contentId});
    }
}
