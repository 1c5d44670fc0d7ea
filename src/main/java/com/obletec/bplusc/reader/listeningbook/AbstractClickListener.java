/*
 * Click handler that sets the activity's view pager to page 0, reading its viewPager field
 * directly.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 简介：翻到第一页
 */
final class AbstractClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    AbstractClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(0);
    }
}
