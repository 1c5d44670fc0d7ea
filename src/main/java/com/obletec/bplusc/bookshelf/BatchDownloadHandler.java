/*
 * Handler on the main thread that reloads the shelf view on any message.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 全部下载中各项的状态变化：刷新书架上的下载进度
 */
final class BatchDownloadHandler extends Handler
{
    final LocalBookshelf shelf;

    BatchDownloadHandler(LocalBookshelf shelf)
    {
        super(Looper.getMainLooper());
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Skipped in edit mode because reloadBooks clears the chosen books, and skipped while no
        // view exists.
        if (shelf.shelfView != null && !shelf.shelfView.isEditMode())
        {
            shelf.shelfView.reloadBooks();
        }
    }
}
