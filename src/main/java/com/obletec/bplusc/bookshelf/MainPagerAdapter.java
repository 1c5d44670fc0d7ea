package com.obletec.bplusc.bookshelf;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The main screen's four pages (bookshelf, comic, bookstore, personal centre) for the pager.
 */
final class MainPagerAdapter extends PagerAdapter {
    private final ArrayList pages;

    MainPagerAdapter(ArrayList pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) pages.get(position);
        // beneath the activity's overlays, which stay drawn on top
        container.addView(page, position);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
