/*
 * A ShelfListAdapter built over a new empty list, with no event listener.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import java.util.ArrayList;

/**
 * 书架书目的适配器（本地搜索中没有书时的空书目）
 */
public final class BookshelfAdapter extends ShelfListAdapter
{
    BookshelfAdapter(Context context)
    {
        super(context, new ArrayList(), null);
    }
}
