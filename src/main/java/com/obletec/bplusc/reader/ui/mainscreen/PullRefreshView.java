/*
 * Wraps a given ListView in PullToRefreshView, acting as its own refresh listener. It forwards
 * each refresh to the PullRefreshListener passed in, and stopRefresh closes the refresh.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.widget.ListView;

import com.obletec.bplusc.reader.stealbook.OnRefreshListener;
import com.obletec.bplusc.reader.stealbook.PullToRefreshView;

/**
 * 包着一个 ListView 的下拉刷新（只有下拉刷新，没有加载更多）：下拉松开后调用
 * PullRefreshListener.pullRefreshStart，stopRefresh 结束刷新
 */
public class PullRefreshView extends PullToRefreshView implements OnRefreshListener {
    private final PullRefreshListener listener;

    public PullRefreshView(Context context, ListView listView, PullRefreshListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 1 places the list after the first child already held by the parent view. Zero
        // height with weight 1 lets the list fill the remaining space.
        addView(listView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        listener.pullRefreshStart();
    }

    public void stopRefresh() {
        // The owner calls this when its reload finishes, to close the pull state.
        onRefreshComplete();
    }
}
