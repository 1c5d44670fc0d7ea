/*
 * Folder dialogs report start on show, complete after moving books, and cancel.
 */
package com.obletec.bplusc.bookshelf.folder;

/**
 * 分组操作（新建分组、选分组）的开始、完成和取消
 */
public interface FolderOperationListener
{
    void onFolderStart();

    void onFolderComplete();

    void onFolderCancel();
}
