/*
 * LinearLayout that puts hidden header and footer hint rows around an inflated list child and
 * turns vertical drags into refresh or load-more actions. onInterceptTouchEvent records where the
 * touch starts and takes over the gesture once startPull sees movement beyond the touch slop at
 * the list's top or bottom. onTouchEvent then grows the hint row to half the finger distance and,
 * on release, fires the listener if that half reaches the threshold. state moves from IDLE to
 * PULL_DOWN or PULL_UP, then to REFRESHING or LOADING, and only the matching complete call returns
 * it to IDLE.
 */
package com.obletec.bplusc.reader.stealbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.view.DisplayUtil;

/**
 * 包着一个列表的纵向布局：列表在顶部时下拉超过 60dp 后松开为刷新（OnRefreshListener），在底部时上拉
 * 超过 60dp 后松开为加载更多（OnLoadMoreListener）；列表上方和下方的提示行显示拉动的状态，
 * 直到 onRefreshComplete / onLoadMoreComplete。
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * Gesture states; a new pull can start only from IDLE.
     */
    private static final int IDLE = 0;

    private static final int PULL_DOWN = 1;

    private static final int PULL_UP = 2;

    private static final int REFRESHING = 3;

    private static final int LOADING = 4;

    private final TextView header;

    private final TextView footer;

    /**
     * 60dp in pixels: the hint height, measured as halved finger distance, that a release must
     * reach.
     */
    private final int threshold;

    private final int touchSlop;

    private OnRefreshListener refreshListener;

    private OnLoadMoreListener loadMoreListener;

    private int state = IDLE;

    private float downY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = DisplayUtil.dipToPx(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = hint(context);
        footer = hint(context);
        // Both hints are added here, before any children inflated from XML; onFinishInflate then
        // moves the footer behind them.
        addView(header);
        addView(footer);
    }

    private static TextView hint(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // A height of 0 keeps each hint hidden until show gives it a height.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Removing the footer and adding it again puts it last, below the inflated list, while the
        // header stays first.
        removeView(footer);
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void onRefreshComplete() {
        if (state == REFRESHING) {
            reset();
        }
    }

    public void onLoadMoreComplete() {
        if (state == LOADING) {
            reset();
        }
    }

    /**
     * The first AbsListView child is taken as the scrolling content; with none, atTop and atBottom
     * both report true.
     */
    private AbsListView list() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                return (AbsListView) getChildAt(i);
            }
        }
        return null;
    }

    private boolean atTop() {
        AbsListView list = list();
        // The list is at the top when the first item is shown and its top is not scrolled above
        // the padding; an empty list counts as at the top.
        return list == null || list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    private boolean atBottom() {
        AbsListView list = list();
        if (list == null || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The list is at the bottom when the last adapter item is visible and its bottom fits
        // inside the bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** 开始拉动时返回 true */
    private boolean startPull(float dy) {
        // dy is raw finger travel, positive downward. A pull also needs a registered listener, so
        // without a refresh listener a downward drag is never taken over.
        if (state == IDLE && dy > touchSlop && refreshListener != null && atTop()) {
            state = PULL_DOWN;
        } else if (state == IDLE && dy < -touchSlop && loadMoreListener != null && atBottom()) {
            state = PULL_UP;
        }
        // This is also true while a pull is already under way, so later moves keep the gesture; in
        // REFRESHING or LOADING it is false.
        return state == PULL_DOWN || state == PULL_UP;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        // Returning true on a move takes the rest of the gesture from the list, which receives a
        // cancel, and later events go to onTouchEvent.
        return event.getAction() == MotionEvent.ACTION_MOVE && startPull(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Halving adds drag resistance: 200px of finger travel shows a 100px hint, which with a
        // 150px threshold is still short of release.
        float distance = (event.getY() - downY) / 2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child consumes the down event; it keeps downY current for the moves
            // that follow.
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // The unhalved distance is passed in so that the touch slop is compared with the real
            // travel.
            if (startPull(distance * 2)) {
                boolean down = state == PULL_DOWN;
                // over uses the halved distance, so the text switches to release once the hint
                // reaches the threshold height.
                boolean over = Math.abs(distance) >= threshold;
                show(down ? header : footer, (int) Math.abs(distance), down
                        ? (over ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull)
                        : (over ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_load_more));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Signs matter on release: only a downward half-distance of at least threshold
            // refreshes, and only an upward one loads. A pull that ends short, or that has
            // reversed direction, resets.
            if (state == PULL_DOWN && distance >= threshold) {
                state = REFRESHING;
                // The hint stays at threshold height showing loading until onRefreshComplete, and
                // no new pull can start meanwhile.
                show(header, threshold, R.string.pull_to_refresh_loading);
                refreshListener.onRefresh();
            } else if (state == PULL_UP && -distance >= threshold) {
                state = LOADING;
                show(footer, threshold, R.string.pull_to_refresh_loading);
                loadMoreListener.onLoadMore();
            } else if (state == PULL_DOWN || state == PULL_UP) {
                reset();
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void show(TextView hint, int height, int text) {
        hint.setText(text);
        // Changing the height through the existing LayoutParams only takes effect after
        // requestLayout.
        hint.getLayoutParams().height = height;
        hint.requestLayout();
    }

    private void reset() {
        // Both hints collapse to height 0 and get their default text back, ready for the next
        // pull.
        state = IDLE;
        show(header, 0, R.string.pull_to_refresh_pull);
        show(footer, 0, R.string.pull_to_refresh_load_more);
    }
}
