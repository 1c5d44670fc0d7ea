/*
 * Forwards refresh to the detail dialog's folderCallback when one is set; the field is read at
 * call time, so a later assignment still takes effect.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;

/**
 * 从详情框删除书之后：交给打开详情框的书架刷新
 */
final class DetailFolderCallback implements FolderCallback
{
    final LocalBookDetailDialog dialog;

    DetailFolderCallback(LocalBookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void refresh()
    {
        if (dialog.folderCallback != null)
        {
            dialog.folderCallback.refresh();
        }
    }
}
