/*
 * Stores push messages in push.db's message table through one shared helper per application
 * Context. save inserts a row and writes the generated _id back into the message. query reads all
 * rows in an order the caller chooses, and delete removes a row by that id. A message therefore
 * has to come from save or query before it can be deleted.
 */
package com.obletec.bplusc.gexin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的推送消息（push.db 的 message 表）
 */
public final class GexinMessageStore extends SQLiteOpenHelper
{
    private static GexinMessageStore instance;

    private final Context context;

    private GexinMessageStore(Context context)
    {
        super(context, "push.db", null, 1);
        this.context = context;
    }

    public static synchronized GexinMessageStore getInstance(Context context)
    {
        // The application Context is kept so the static helper does not hold an Activity, and its
        // identity decides when a new helper is made.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
        {
            instance = new GexinMessageStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void save(GexinMessage message)
    {
        ContentValues values = new ContentValues();
        values.put("content", message.content);
        // The message's time field is stored in the date column.
        values.put("date", message.time);
        // insert returns the new _id, or -1 when the insert fails, and that value becomes
        // message.id.
        message.id = getWritableDatabase().insert("message", null, values);
    }

    /** 全部消息，按 orderBy 列排序 */
    public List<GexinMessage> query(String orderBy)
    {
        List<GexinMessage> list = new ArrayList<GexinMessage>();
        // orderBy is used as a raw ORDER BY clause, for example "_id DESC"; null leaves the order
        // to SQLite.
        Cursor c = getReadableDatabase().query("message", null, null, null, null, null, orderBy);
        while (c.moveToNext())
        {
            GexinMessage m = new GexinMessage();
            // Columns are looked up by name, since the null projection requests all of them.
            m.id = c.getLong(c.getColumnIndex("_id"));
            m.content = c.getString(c.getColumnIndex("content"));
            m.time = c.getString(c.getColumnIndex("date"));
            list.add(m);
        }
        c.close();
        return list;
    }

    public void delete(GexinMessage message)
    {
        // Deletes by _id only; an unsaved message whose id is still 0 matches no row, because
        // autoincrement ids start at 1.
        getWritableDatabase().delete("message", "_id = ?", new String[] {String.valueOf(message.id)});
    }
}
