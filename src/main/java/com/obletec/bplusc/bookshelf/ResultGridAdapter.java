/*
 * Grid adapter for local search results that draws each BookshelfItem as a centered TextView with
 * its book name. setItems swaps the backing list and redraws. Padding entries keep their cell but
 * become INVISIBLE rather than GONE, so the grid's columns stay aligned.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 本地搜索结果的格子：每格一本书的书名；补齐用的占位项（book.visible 为 false）不显示
 */
final class ResultGridAdapter extends BaseAdapter
{
    private final Context context;

    private List items;

    ResultGridAdapter(Context context, List items)
    {
        this.context = context;
        this.items = items;
    }

    void setItems(List items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 24, 8, 24);
        BookshelfItem item = (BookshelfItem) items.get(position);
        view.setText(item.book.contentName);
        // Set on every bind because a recycled view may come from a hidden padding cell.
        view.setVisibility(item.book.visible ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
