package com.obletec.bplusc.httpservice.download;

/**
 * 下载状态，序号存在 download 表的 type 列（DOWNLOAD_FINISH 为 3）
 */
public enum DownloadState
{
    DOWNLOAD_STARTING, DOWNLOAD_WAIT, DOWNLOAD_PAUSE, DOWNLOAD_FINISH, DOWNLOAD_FAIL
}
