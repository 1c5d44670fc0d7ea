/*
 * Opens the reader for the clicked local search result, using an intent built by the activity.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * 点本地搜索找到的一册：打开它的漫画或听书界面
 */
final class FascicleItemClickListener implements AdapterView.OnItemClickListener
{
    final LocalSearchResultFascicleActivity activity;

    FascicleItemClickListener(LocalSearchResultFascicleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter's items must be DownloadData objects, or this cast fails.
        Intent intent = activity.createReaderIntent((DownloadData) parent.getItemAtPosition(position));
        // A null intent leaves the click with no effect.
        if (intent != null)
        {
            activity.startActivity(intent);
        }
    }
}
