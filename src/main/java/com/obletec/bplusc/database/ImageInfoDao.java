/*
 * Reads and wipes the welcome-image rows that WelcomeDatabaseHelper keeps, opening a new helper on
 * each call and closing it before returning.
 */
package com.obletec.bplusc.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.httpservice.data.ImageInfo;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取和清除保存的欢迎图（WelcomeDatabaseHelper 的 paperwelcome 表）
 */
public final class ImageInfoDao
{
    private static final ImageInfoDao instance = new ImageInfoDao();

    private ImageInfoDao()
    {
    }

    public static ImageInfoDao getInstance()
    {
        return instance;
    }

    /** 保存的欢迎图，按下发的顺序 */
    public List getImageInfoList()
    {
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        // A fresh helper is made for each call and closed below after the cursor, so nothing stays
        // open between calls.
        WelcomeDatabaseHelper helper = new WelcomeDatabaseHelper(StorageUtils.getContext());
        // Ordered by _id, the autoincrement key, so rows come back in the order they were
        // inserted.
        Cursor c = helper.getReadableDatabase().query("paperwelcome",
            new String[] {"image_url", "online_url", "detail_url"}, null, null, null, null, "_id");
        while (c.moveToNext())
        {
            // An empty detail_url becomes a null link, so callers only need to test the link for
            // null.
            String link = c.getString(2);
            // Columns are passed by position: image_url as the local path, online_url as the image
            // address, detail_url as the link.
            list.add(new ImageInfo(c.getString(0), c.getString(1), CodeParser.isEmpty(link) ? null : link));
        }
        c.close();
        helper.close();
        return list;
    }

    public void clearWelcomeInfo()
    {
        WelcomeDatabaseHelper helper = new WelcomeDatabaseHelper(StorageUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where-clause deletes every row of the table.
        db.delete("paperwelcome", null, null);
        helper.close();
    }
}
