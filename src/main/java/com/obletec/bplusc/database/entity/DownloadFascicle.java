/*
 * Serializable record of one volume file of a book, matching the fascicle table's columns, where
 * content_id with fascicle_id is the key.
 */
package com.obletec.bplusc.database.entity;

import java.io.Serializable;

/**
 * 分册：一本书的一个分卷文件
 */
public class DownloadFascicle implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String contentId;

    public String fascicleId;

    public String url;

    /** 下载完成后的本地文件 */
    public String filePath;
}
