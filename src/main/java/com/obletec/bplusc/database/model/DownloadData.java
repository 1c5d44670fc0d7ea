/*
 * Carries one download between the download table and the UI. The upper fields mirror the table's
 * columns, while the lower ones hold only display and selection state. clone gives the copy its
 * own fascicle list, so adding to or removing from one list does not change the other; the listed
 * objects themselves stay shared.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录（书、章节、插件）。downloadState 为 DownloadState 的序号，存在 download 表的 type 列
 */
public class DownloadData implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /** 表中的行号；插件下载为负数，不入库 */
    public int id;

    public String contentId;

    public String chapterId;

    public int downloadState;

    public String contentType;

    public String contentName;

    public String name;

    public String chapterName;

    /**
     * Starts at -1 until a chapter number is set.
     */
    public int chapterNum = -1;

    public String authorName;

    public String bigLogo;

    public String smallLogo;

    public String url;

    public String filePath;

    /** 文件总字节数，未知时为 0 */
    public long size;

    /** 已下载的字节数，续传从这里开始 */
    public long downloadSize;

    /** 下载进度百分比，如 "12.0" */
    public String progress;

    public String version;

    public String chargeMode;

    public String recordType;

    public String extraInfo;

    public String chapterExtra;

    public String notificationId;

    public String bookmarkId;

    public String folderName;

    /** 分册列表（DownloadFascicle） */
    public List fascicles = new ArrayList();

    public boolean isFascicle;

    /* 以下只在内存中使用 */
    public String progressText;

    /**
     * Starts at -1 until a read position is set, so 0 is a real position.
     */
    public int lastReadPosition = -1;

    public boolean checked;

    /**
     * Defaults to true, so a new item is shown until something hides it.
     */
    public boolean visible = true;

    public boolean isBatchItem;

    public boolean isBatchNotice;

    public boolean isSummaryItem;

    public boolean notifyUpdate;

    public String batchCount;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        DownloadData copy = (DownloadData) super.clone();
        // super.clone copies fields shallowly, so the list is rebuilt here; without this the copy
        // and the original would share one list.
        copy.fascicles = new ArrayList(fascicles);
        return copy;
    }
}
