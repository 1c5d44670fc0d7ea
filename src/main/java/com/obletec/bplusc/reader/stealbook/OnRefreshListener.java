/*
 * Called by PullToRefreshView when a pull-down past the threshold is released.
 */
package com.obletec.bplusc.reader.stealbook;

/**
 * 下拉刷新
 */
public interface OnRefreshListener {
    void onRefresh();
}
