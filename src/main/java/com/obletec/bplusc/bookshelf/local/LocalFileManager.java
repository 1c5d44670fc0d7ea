/*
 * Static helper for local files on the shelf: removing one deletes its download record and then
 * its recent-reading record through ReadRecordManager.
 */
package com.obletec.bplusc.bookshelf.local;

import android.content.Context;

import com.obletec.bplusc.bookshelf.ReadRecordManager;

/**
 * 书架上的本地文件（状态 6）
 */
public final class LocalFileManager
{
    private LocalFileManager()
    {
    }

    /** 把本地文件从书架上拿掉：删除它的下载记录和阅读记录，文件本身留着 */
    public static void deleteBook(Context context, String contentId)
    {
        ReadRecordManager manager = ReadRecordManager.getInstance(context);
        manager.deleteDownloadRecord(contentId);
        manager.deleteRecentRecord(contentId);
    }
}
