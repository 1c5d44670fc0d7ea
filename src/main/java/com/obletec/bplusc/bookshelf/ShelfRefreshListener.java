/*
 * Three reload hooks, one for each trigger: broadcast, dynamic update and cloud sync.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架数据变了，要重新加载：广播、动态更新、云端同步之后
 */
public interface ShelfRefreshListener
{
    void refreshBroadcast();

    void refreshDynamic();

    void refreshSyncUpdate();
}
