/*
 * Opens the shelf database named in DatabaseConfig and creates its four tables the first time the
 * file is made. One shared helper is kept for the Context that StorageUtils returns. The
 * package-level save and row helpers used by the per-table stores all go through it. save updates
 * a row by content_id and inserts one only when nothing matched, so it works as an upsert keyed on
 * that column. row reads the named columns of the first matching row as strings.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obletec.bplusc.util.StorageUtils;

/**
 * 书架数据库：下载记录(download)、分册(fascicle)、阅读记录(readrecord)和本地书签(bookmark)
 */
public final class DatabaseManager extends SQLiteOpenHelper
{
    private static DatabaseManager instance;

    private final Context context;

    private DatabaseManager(Context context)
    {
        super(context, DatabaseConfig.NAME, null, DatabaseConfig.VERSION);
        this.context = context;
    }

    /** 打开应用(StorageUtils 的 Context)的数据库；应用换了时重新打开 */
    public static synchronized DatabaseManager getInstance()
    {
        Context context = StorageUtils.getContext();
        // The Context is compared by identity; when StorageUtils returns a different object, the
        // previous helper is closed before a new one opens.
        if (instance == null || instance.context != context)
        {
            closeAll();
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // download is the only table here with its own generated _id. The other three are keyed by
        // content_id, fascicle by content_id plus fascicle_id, and content_id is what save and row
        // match on.
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
            + " chapter_id TEXT, type INTEGER, content_type TEXT, content_name TEXT, name TEXT,"
            + " chapter_name TEXT, chapter_num INTEGER, author_name TEXT, big_logo TEXT, small_logo TEXT,"
            + " url TEXT, file_path TEXT, size INTEGER, download_size INTEGER, progress TEXT, version TEXT,"
            + " charge_mode TEXT, record_type TEXT, extra_info TEXT, chapter_extra TEXT,"
            + " notification_id TEXT, bookmark_id TEXT, folder_name TEXT)");
        db.execSQL("CREATE TABLE fascicle (content_id TEXT, fascicle_id TEXT, url TEXT, file_path TEXT,"
            + " PRIMARY KEY (content_id, fascicle_id))");
        db.execSQL("CREATE TABLE readrecord (content_id TEXT PRIMARY KEY, book_name TEXT, product_id TEXT,"
            + " content_type TEXT, chapter_id TEXT, chapter_name TEXT, author_name TEXT, cover_url TEXT,"
            + " read_offset INTEGER, percent TEXT, extra_info TEXT, record_type INTEGER, status INTEGER,"
            + " source TEXT, bookmark_id TEXT, folder_name TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE bookmark (content_id TEXT PRIMARY KEY, product_id TEXT, content_type TEXT,"
            + " chapter_id TEXT, voice_id TEXT, chapter_name TEXT, chapter_url TEXT, read_offset INTEGER,"
            + " percent TEXT, image_url TEXT, bookmark_id TEXT)");
        if (DatabaseConfig.debug)
        {
            Log.d("DatabaseManager", "tables created");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * 按 content_id 更新一行，没有这一行时插入
     */
    static void save(String table, String contentId, ContentValues values)
    {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        // update returns the number of rows changed, and only a count of 0 leads to an insert.
        // Example: saving bookmark_id for a book with no bookmark row updates 0 rows, so a row
        // holding just content_id and bookmark_id is inserted.
        if (db.update(table, values, "content_id = ?", new String[] {contentId}) == 0)
        {
            // content_id is added only for the insert, so the update above never rewrites the key;
            // the caller's ContentValues gains this entry.
            values.put("content_id", contentId);
            db.insert(table, null, values);
        }
    }

    /**
     * 按 content_id 取一行的这些列；没有这一行时返回 null
     */
    static String[] row(String table, String contentId, String... columns)
    {
        // Only the first matching row is used, and its columns are read back by position in the
        // order they were requested.
        Cursor c = getInstance().getReadableDatabase().query(table, columns, "content_id = ?",
            new String[] {contentId}, null, null, null);
        try
        {
            // moveToFirst is false on an empty result, which callers treat as "no such row".
            if (!c.moveToFirst())
            {
                return null;
            }
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                // Every column is read as a string, so INTEGER columns such as read_offset come
                // back as decimal text.
                row[i] = c.getString(i);
            }
            return row;
        }
        finally
        {
            // finally closes the cursor on both the null return and the normal return.
            c.close();
        }
    }

    /** 删除预置书的下载记录（地址带 isPreSetBook=1） */
    public void deletePresetBook(String contentId)
    {
        // Both conditions must hold: a download row of this book whose url contains isPreSetBook=1
        // anywhere, since the pattern has % on both sides. Other download rows of the same book
        // are kept.
        getWritableDatabase().delete("download", "content_id = ? and url like ?",
            new String[] {contentId, "%isPreSetBook=1%"});
    }

    /** 删除本地书签表中的书签 */
    public void deleteBookmark(String bookmarkId)
    {
        // Matches on bookmark_id, not content_id, so every bookmark row carrying that id is
        // removed.
        getWritableDatabase().delete("bookmark", "bookmark_id = ?", new String[] {bookmarkId});
    }

    public static synchronized void closeAll()
    {
        if (instance != null)
        {
            // Clearing instance after close makes the next getInstance build a fresh helper.
            instance.close();
            instance = null;
        }
    }
}
