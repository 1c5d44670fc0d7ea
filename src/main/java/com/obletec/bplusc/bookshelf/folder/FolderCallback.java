/*
 * Callback the folder dialogs use to ask the shelf to redraw.
 */
package com.obletec.bplusc.bookshelf.folder;

/**
 * 书架上的书被删除、移入或移出分组后，让书架重新显示
 */
public interface FolderCallback
{
    void refresh();
}
