package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点本地搜索结果中的书：关闭搜索框，打开这本书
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
        if (!item.book.visible)
        {
            return;
        }
        Intent intent = ShelfDataManager.readerIntent(popup.context, item);
        if (intent != null)
        {
            popup.context.startActivity(intent);
        }
        popup.dismiss();
    }
}
