/*
 * Called by PullToRefreshView when a pull-up past the threshold is released.
 */
package com.obletec.bplusc.reader.stealbook;

/**
 * 上拉加载更多
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
