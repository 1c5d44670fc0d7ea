/*
 * Pager adapter whose pages are the fragments in the order they were added; count and lookup read
 * the same list, so index i shows the i-th added fragment.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Book detail screen View pager adapter
 */
public final class ListeningPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    
    private final ArrayList fragments;
    
    public ListeningPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
        fragments = new ArrayList();
    }

    public final void addFragment(Fragment layout)
    {
        fragments.add(layout);
        // Notifying after each add lets the attached pager pick up the new count.
        this.notifyDataSetChanged();
    }
    
    @Override
    public final Fragment getItem(int index) {
        return (Fragment) fragments.get(index);
    }

    public final int getCount()
    {
        return fragments.size();
    }
    
    /**
     * Unlike addFragment, this does not call notifyDataSetChanged.
     */
    protected final void clearFragments()
    {
        if(fragments != null)
        {
            fragments.clear();
        }
    }

    /** 第 index 页 */
    public final Fragment getFragment(int index) {
        return getItem(index);
    }
}
