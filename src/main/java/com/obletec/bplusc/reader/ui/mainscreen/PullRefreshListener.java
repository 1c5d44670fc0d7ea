/*
 * Called by PullRefreshView when a pull is released; stopRefresh ends it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 下拉刷新开始
 */
public interface PullRefreshListener {
    void pullRefreshStart();
}
