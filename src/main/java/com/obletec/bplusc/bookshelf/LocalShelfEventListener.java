/*
 * Routes taps on shelf rows. In edit mode a tap toggles the row's selection and a long press is
 * left unhandled. Otherwise a tap opens the reader intent built by ShelfDataManager and a long
 * press opens the detail dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.widget.Toast;

import com.briremex.client.R;

/**
 * 书架上一本书的点击：打开它的阅读界面（请求码 15，阅读界面返回时书架刷新）；长按打开它的详情
 * （分享、分组、删除）。整理书架时都不打开，点击勾选或取消这本书
 */
final class LocalShelfEventListener implements ShelfEventListener
{
    final LocalBookshelf shelf;

    LocalShelfEventListener(LocalBookshelf shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void onItemClick(BookshelfEntry entry, int[] location)
    {
        if (shelf.shelfView.isEditMode())
        {
            shelf.shelfView.toggle((BookshelfItem) entry);
            return;
        }
        Intent intent = ShelfDataManager.readerIntent(shelf.activity, (BookshelfItem) entry);
        // A null intent means the book is still downloading, so only a toast is shown.
        if (intent == null)
        {
            Toast.makeText(shelf.context, R.string.reader_not_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        shelf.activity.startActivityForResult(intent, 15);
    }

    @Override
    public boolean onItemLongClick(BookshelfEntry entry)
    {
        if (shelf.shelfView.isEditMode())
        {
            return false;
        }
        new LocalBookDetailDialog(shelf.activity, (BookshelfItem) entry, shelf.shelfView).show();
        return true;
    }
}
