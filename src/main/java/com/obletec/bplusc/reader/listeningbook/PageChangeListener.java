/*
 * When the pager lands on page index 2, loads the chapter list for whatever track the shared
 * player holds at that moment.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.support.v4.view.ViewPager;

/**
 * 翻到目录页时取正在听的书的目录
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ListeningBookActivity activity;

    PageChangeListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Only index 2 triggers the load; selecting any other page does nothing.
        if (position == 2) {
            ListeningBookActivity.showChapterList(activity, PlayerManager.getInstance().getPlayer().getTrack());
        }
    }
}
