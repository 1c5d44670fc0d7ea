package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the main screen's pages, one above the other, and shows the one chosen by the bottom tabs.
 * Pages change by tab only, not by swiping.
 */
public class CustomViewPager extends FrameLayout {
    private final List<View> pages = new ArrayList<View>();

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        removeAllViews();
        pages.clear();
    }

    /**
     * Makes every page of the adapter at once; the first is shown. The caller empties the pager with
     * init() first; views added since (the activity's overlays) stay.
     */
    public void setPageAdapter(PagerAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add((View) adapter.instantiateItem(this, i));
        }
        adapter.finishUpdate(this);
        setCurrentPage(0);
    }

    public void setCurrentPage(int index) {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
