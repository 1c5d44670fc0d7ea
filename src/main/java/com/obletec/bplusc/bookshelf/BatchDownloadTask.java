/*
 * Runnable that calls the shelf's downloadAll, so the call can run on another thread.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 菜单“全部下载”：在线程中开始全部暂停或失败的下载
 */
final class BatchDownloadTask implements Runnable
{
    final LocalBookshelf shelf;

    BatchDownloadTask(LocalBookshelf shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void run()
    {
        shelf.downloadAll();
    }
}
