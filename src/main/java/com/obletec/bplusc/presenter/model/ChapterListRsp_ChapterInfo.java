/*
 * One row of the chapter list. Rows of type 3 get contentId and chapterId from ChapterListRsp and
 * can refresh their downloaded flag from BookDatabase.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;

/**
 * 章节目录的一行：类型 2 为卷名，3 为章节，4 为"加载更多"。章节记下是否已下载完成
 */
public class ChapterListRsp_ChapterInfo {
    private final int type;

    private final String name;

    String contentId;

    String chapterId;

    private boolean downloaded;

    public ChapterListRsp_ChapterInfo(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getChapterName() {
        return name;
    }

    public String getChapterId() {
        return chapterId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /** 按下载记录刷新是否已下载（下载状态 3 为完成） */
    public void updateStatus() {
        // Without a chapterId no lookup is made and downloaded becomes false; otherwise only a
        // record whose downloadState is 3 counts.
        DownloadData data = chapterId == null ? null : BookDatabase.getInstance().queryDownload(contentId, chapterId);
        downloaded = data != null && data.downloadState == 3;
    }
}
