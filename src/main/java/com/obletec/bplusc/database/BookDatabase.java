/*
 * Singleton data access for the download table and its fascicle table, both reached through
 * DatabaseManager's writable database on every call. Queries map each download row to a
 * DownloadData and then attach the fascicle rows fetched per content id, setting isFascicle when
 * any exist; single-record lookups take the match with the lowest _id. insert stores the new row
 * id on the object, and update and delete use that id as their key.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.database.model.DownloadData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载记录表 download 和分册表 fascicle 的读写。download 表的 type 列是下载状态
 */
public final class BookDatabase
{
    private static final BookDatabase instance = new BookDatabase();

    private BookDatabase()
    {
    }

    public static BookDatabase getInstance()
    {
        return instance;
    }

    private static SQLiteDatabase db()
    {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Non-distinct form of the four-argument query.
     */
    public List<DownloadData> query(String where, String[] args, String orderBy)
    {
        return query(where, args, orderBy, false);
    }

    /**
     * 按条件查询 download 表，每条记录带上它的分册
     */
    public List<DownloadData> query(String where, String[] args, String orderBy, boolean distinct)
    {
        List<DownloadData> list = new ArrayList<DownloadData>();
        // Null columns selects every column, which read() then picks by name; the limit is null,
        // so all matches are returned.
        Cursor c = db().query(distinct, "download", null, where, args, null, null, orderBy, null);
        try
        {
            while (c.moveToNext())
            {
                list.add(read(c));
            }
        }
        finally
        {
            // Closed in finally, so a failure while reading rows does not leave the cursor open.
            c.close();
        }
        // 一本书的各行（如各章）只查一次分册表，每行仍得到自己的分册对象
        Map<String, List<String[]>> fascicles = new HashMap<String, List<String[]>>();
        for (DownloadData data : list)
        {
            List<String[]> rows = fascicles.get(data.contentId);
            if (rows == null)
            {
                rows = fascicleRows(data.contentId);
                fascicles.put(data.contentId, rows);
            }
            for (String[] row : rows)
            {
                DownloadFascicle fascicle = new DownloadFascicle();
                fascicle.contentId = data.contentId;
                fascicle.fascicleId = row[0];
                fascicle.url = row[1];
                fascicle.filePath = row[2];
                data.fascicles.add(fascicle);
            }
            // isFascicle is derived here, not stored: a book with three fascicle rows gives each
            // of its download rows three entries and true.
            data.isFascicle = !data.fascicles.isEmpty();
        }
        return list;
    }

    /** 一本书的分册行：编号、地址、文件，按编号排序 */
    private static List<String[]> fascicleRows(String contentId)
    {
        // Columns come back in the order requested, so indexes 0, 1 and 2 match row[0] to row[2]
        // as used by query().
        List<String[]> rows = new ArrayList<String[]>();
        Cursor f = db().query("fascicle", new String[] {"fascicle_id", "url", "file_path"}, "content_id = ?",
            new String[] {contentId}, null, null, "fascicle_id");
        while (f.moveToNext())
        {
            rows.add(new String[] {f.getString(0), f.getString(1), f.getString(2)});
        }
        f.close();
        return rows;
    }

    private static DownloadData first(List<DownloadData> list)
    {
        // Null when nothing matches, so callers of the single-record lookups must handle a missing
        // book.
        return list.isEmpty() ? null : list.get(0);
    }

    public DownloadData getDownloadData(String contentId)
    {
        // Ordered by _id, so when a book has several rows, e.g. one per chapter, the one with the
        // smallest _id is returned.
        return first(query("content_id = ?", new String[] {contentId}, "_id"));
    }

    public boolean containsBook(String contentId)
    {
        // A non-null result from DatabaseManager.row counts as present; no DownloadData is built
        // and no fascicles are loaded.
        return DatabaseManager.row("download", contentId, "_id") != null;
    }

    /** 一本书某一章的记录；chapterId 为 null 时取不分章的记录 */
    public DownloadData queryDownload(String contentId, String chapterId)
    {
        // SQL equality never matches NULL, so the no-chapter case needs its own is null clause.
        if (chapterId == null)
        {
            return first(query("content_id = ? and chapter_id is null", new String[] {contentId}, "_id"));
        }
        return first(query("content_id = ? and chapter_id = ?", new String[] {contentId, chapterId}, "_id"));
    }

    public void insert(DownloadData data)
    {
        // SQLiteDatabase.insert returns the new row id, or -1 on error; the value is cast to int
        // and kept for later update and delete.
        data.id = (int) db().insert("download", null, values(data));
    }

    public void update(DownloadData data)
    {
        // Rewrites every column from the object, keyed by the id set on insert or read.
        db().update("download", values(data), "_id = ?", new String[] {String.valueOf(data.id)});
    }

    /** 删除记录；有分册时连同这本书的分册记录 */
    public void delete(DownloadData data)
    {
        db().delete("download", "_id = ?", new String[] {String.valueOf(data.id)});
        // Fascicle rows are keyed by book, not by download row, so deleting one record that has
        // fascicles removes them for every row of that book.
        if (!data.fascicles.isEmpty())
        {
            db().delete("fascicle", "content_id = ?", new String[] {data.contentId});
        }
    }

    public void saveFascicle(DownloadFascicle fascicle)
    {
        ContentValues v = new ContentValues();
        v.put("content_id", fascicle.contentId);
        v.put("fascicle_id", fascicle.fascicleId);
        v.put("url", fascicle.url);
        v.put("file_path", fascicle.filePath);
        // CONFLICT_REPLACE makes a row that clashes with a unique constraint replace the old one
        // instead of failing.
        db().insertWithOnConflict("fascicle", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static DownloadData read(Cursor c)
    {
        DownloadData d = new DownloadData();
        // Columns are looked up by name, so the query must return all of them; a missing one gives
        // index -1 and the read fails.
        d.id = c.getInt(c.getColumnIndex("_id"));
        d.contentId = c.getString(c.getColumnIndex("content_id"));
        d.chapterId = c.getString(c.getColumnIndex("chapter_id"));
        d.downloadState = c.getInt(c.getColumnIndex("type"));
        d.contentType = c.getString(c.getColumnIndex("content_type"));
        d.contentName = c.getString(c.getColumnIndex("content_name"));
        d.name = c.getString(c.getColumnIndex("name"));
        d.chapterName = c.getString(c.getColumnIndex("chapter_name"));
        d.chapterNum = c.getInt(c.getColumnIndex("chapter_num"));
        d.authorName = c.getString(c.getColumnIndex("author_name"));
        d.bigLogo = c.getString(c.getColumnIndex("big_logo"));
        d.smallLogo = c.getString(c.getColumnIndex("small_logo"));
        d.url = c.getString(c.getColumnIndex("url"));
        d.filePath = c.getString(c.getColumnIndex("file_path"));
        d.size = c.getLong(c.getColumnIndex("size"));
        d.downloadSize = c.getLong(c.getColumnIndex("download_size"));
        d.progress = c.getString(c.getColumnIndex("progress"));
        d.version = c.getString(c.getColumnIndex("version"));
        d.chargeMode = c.getString(c.getColumnIndex("charge_mode"));
        d.recordType = c.getString(c.getColumnIndex("record_type"));
        d.extraInfo = c.getString(c.getColumnIndex("extra_info"));
        d.chapterExtra = c.getString(c.getColumnIndex("chapter_extra"));
        d.notificationId = c.getString(c.getColumnIndex("notification_id"));
        d.bookmarkId = c.getString(c.getColumnIndex("bookmark_id"));
        d.folderName = c.getString(c.getColumnIndex("folder_name"));
        return d;
    }

    private static ContentValues values(DownloadData d)
    {
        // Mirrors the columns in read() but leaves out _id, which SQLite assigns on insert and
        // update uses as its key.
        ContentValues v = new ContentValues();
        v.put("content_id", d.contentId);
        v.put("chapter_id", d.chapterId);
        v.put("type", d.downloadState);
        v.put("content_type", d.contentType);
        v.put("content_name", d.contentName);
        v.put("name", d.name);
        v.put("chapter_name", d.chapterName);
        v.put("chapter_num", d.chapterNum);
        v.put("author_name", d.authorName);
        v.put("big_logo", d.bigLogo);
        v.put("small_logo", d.smallLogo);
        v.put("url", d.url);
        v.put("file_path", d.filePath);
        v.put("size", d.size);
        v.put("download_size", d.downloadSize);
        v.put("progress", d.progress);
        v.put("version", d.version);
        v.put("charge_mode", d.chargeMode);
        v.put("record_type", d.recordType);
        v.put("extra_info", d.extraInfo);
        v.put("chapter_extra", d.chapterExtra);
        v.put("notification_id", d.notificationId);
        v.put("bookmark_id", d.bookmarkId);
        v.put("folder_name", d.folderName);
        return v;
    }
}
