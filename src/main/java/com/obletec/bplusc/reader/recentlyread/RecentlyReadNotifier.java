/*
 * Posts or removes the single recently-read notification based on the read records. It also owns
 * the static activeNotificationId that NotificationHelper sets for download notices. update names
 * the first record from getRecords(false) as the book to continue, or cancels the notice when
 * there are no records; cancelNotification maps a type ordinal to its id.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.NotificationManager;
import android.content.Context;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.ReadRecordManager;
import com.obletec.bplusc.database.model.DownloadData;

import java.util.List;

/**
 * 最近阅读的通知：退出应用时留下“继续阅读《书名》”，点开回到书架；记住正在显示的下载通知属于哪条记录
 */
public final class RecentlyReadNotifier
{
    /** 最近阅读通知的编号 */
    private static final int RECENTLY_READ_ID = NotificationType.NOTIFICATION_RECENTLY_READ.ordinal() + 1;

    /** 正在显示的下载通知所属记录的 notificationId，没有时为 null */
    public static String activeNotificationId;

    private RecentlyReadNotifier()
    {
    }

    public static void update(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<DownloadData> records = ReadRecordManager.getInstance(context).getRecords(false);
        // An empty list cancels any earlier notice, so it never names a book after the records are
        // gone.
        if (records.isEmpty())
        {
            manager.cancel(RECENTLY_READ_ID);
            return;
        }
        // Reposting under the same id replaces the earlier text, and setAutoCancel removes the
        // notice once it is tapped.
        manager.notify(RECENTLY_READ_ID, NotificationHelper.builder(context, "recently_read")
            .setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader).setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.notification_continue_reading, records.get(0).contentName))
            .setContentIntent(NotificationHelper.shelfIntent(context)).setAutoCancel(true).build());
    }

    /** 取消一种通知（NotificationType 的序号） */
    public static void cancelNotification(Context context, int type)
    {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(type + 1);
        // Only cancelling the download slot clears activeNotificationId, which keeps it in step
        // with what NotificationHelper recorded.
        if (type == NotificationType.NOTIFICATION_DOWNLOAD.ordinal())
        {
            activeNotificationId = null;
        }
    }
}
