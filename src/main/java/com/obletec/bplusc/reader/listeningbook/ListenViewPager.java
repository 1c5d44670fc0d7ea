/*
 * ViewPager whose swiping can be switched off. While pagingEnabled is false, both touch hooks
 * report events as unhandled, so the pages stay where they are.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 听书界面的三页（简介、播放、目录）。调节音量时关闭翻页
 */
public class ListenViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public ListenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 页数给出后 setPageCount 让各页都留在内存中 */
    public void initPaging() {
    }

    public void initIndicator() {
        setPageMargin(0);
    }

    /** 各页都留在内存中 */
    public void setPageCount(int count) {
        // Keeps count - 1 pages on each side: with 3 pages the limit is 2 and every page stays
        // attached. The floor of 1 covers counts of 1 or less.
        setOffscreenPageLimit(Math.max(1, count - 1));
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits before the superclass sees the event when paging is disabled.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
