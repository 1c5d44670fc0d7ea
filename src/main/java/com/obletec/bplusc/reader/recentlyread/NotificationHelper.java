/*
 * Builds and posts notifications. builder creates a channel on API 26 and later, shelfIntent makes
 * the tap action that opens the bookshelf activity, and showNotification combines the two. The
 * notification id comes from the NotificationType ordinal, so each type has a single slot and a
 * new notice replaces the old one. For download notices it also stores the record's notificationId
 * in RecentlyReadNotifier, which clears it when the download slot is cancelled.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briremex.client.R;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;

/**
 * 发出通知：批量下载的汇总（“正在下载 N 本书”），点开回到书架
 */
public final class NotificationHelper
{
    private NotificationHelper()
    {
    }

    static Notification.Builder builder(Context context, String channel)
    {
        // From API 26 on, a notification needs a channel; the channel id also serves as its
        // visible name, with low importance.
        if (Build.VERSION.SDK_INT >= 26)
        {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, channel);
        }
        return new Notification.Builder(context);
    }

    /** 回到主界面书架的点击 */
    static PendingIntent shelfIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClassName(context, "com.obletec.bplusc.bookshelf.LocalMainActivity");
        intent.putExtra("return_local_bookshelf", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 together with an equal intent makes every call resolve to the same
        // PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showNotification(Context context, DownloadData data, int state, NotificationType type)
    {
        String text = data.isBatchNotice
            ? context.getString(R.string.notification_batch_download, data.batchCount)
            : data.contentName;
        // Ordinal plus one gives ids 1 for DOWNLOAD and 2 for RECENTLY_READ;
        // RecentlyReadNotifier.cancelNotification uses the same mapping.
        int id = type.ordinal() + 1;
        // Only the DOWNLOAD_STARTING state makes the notice ongoing, so it cannot be swiped away
        // while a download is starting.
        Notification notification = builder(context, "download").setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader)
            .setContentTitle(context.getString(R.string.app_name)).setContentText(text)
            .setOngoing(state == DownloadState.DOWNLOAD_STARTING.ordinal()).setContentIntent(shelfIntent(context))
            .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        if (type == NotificationType.NOTIFICATION_DOWNLOAD)
        {
            RecentlyReadNotifier.activeNotificationId = data.notificationId;
        }
    }
}
