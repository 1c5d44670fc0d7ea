/*
 * Opens the tapped search result and then dismisses the popup for every non-padding cell, even
 * when no intent could be built. Finished downloads (status 3) of types 2, 5 and 6 go to a volume
 * list with the DownloadData as an extra; the rest use ShelfDataManager.readerIntent, which
 * returns null for unfinished downloads.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点本地搜索结果中的书：关闭搜索框，打开这本书；分章（册）下载的书（类型 2、5、6）先列出它已下载的各册
 */
final class SearchResultClickListener implements AdapterView.OnItemClickListener
{
    final LocalSearchPopup popup;

    SearchResultClickListener(LocalSearchPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        BookshelfItem item = (BookshelfItem) popup.resultItems.get(position);
        // Padding cells are ignored and leave the popup open.
        if (!item.book.visible)
        {
            return;
        }
        Intent intent;
        String type = item.book.contentType;
        if (item.status == 3 && ("2".equals(type) || "5".equals(type) || "6".equals(type)))
        {
            intent = new Intent(popup.context, LocalSearchResultFascicleActivity.class).putExtra("DownloadData", item.book);
        }
        else
        {
            intent = ShelfDataManager.readerIntent(popup.context, item);
        }
        if (intent != null)
        {
            popup.context.startActivity(intent);
        }
        popup.dismiss();
    }
}
