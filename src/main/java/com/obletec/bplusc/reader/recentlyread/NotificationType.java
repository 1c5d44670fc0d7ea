/*
 * Notification kinds; each ordinal plus one is the Android notification id.
 */
package com.obletec.bplusc.reader.recentlyread;

/**
 * 通知的种类：下载，最近阅读
 */
public enum NotificationType
{
    NOTIFICATION_DOWNLOAD, NOTIFICATION_RECENTLY_READ
}
