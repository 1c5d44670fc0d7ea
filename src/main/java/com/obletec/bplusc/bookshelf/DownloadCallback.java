package com.obletec.bplusc.bookshelf;

/**
 * 下载回调结口
 * 
 */
public interface DownloadCallback
{
}
