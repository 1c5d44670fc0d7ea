/*
 * Opens welcome.db at version 1 and creates the paperwelcome table the first time the file is
 * made; ImageInfoDao builds one of these helpers per call to read or clear it.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 欢迎图数据库 welcome.db：paperwelcome 表，每行一张欢迎图（image_url 为本地文件，online_url 为图片地址）
 */
public final class WelcomeDatabaseHelper extends SQLiteOpenHelper
{
    public WelcomeDatabaseHelper(Context context)
    {
        super(context, "welcome.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id is autoincrement, and ImageInfoDao sorts by it to keep the order in which the rows
        // were written.
        db.execSQL("CREATE TABLE paperwelcome (_id INTEGER PRIMARY KEY AUTOINCREMENT, show_type TEXT,"
            + " detail_url TEXT, image_url TEXT, share_text TEXT, polling_type TEXT, polling_time TEXT,"
            + " online_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
