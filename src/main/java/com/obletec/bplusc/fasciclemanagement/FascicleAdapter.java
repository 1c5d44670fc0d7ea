/*
 * Backs a list view with its own copy of the given items. Each item is drawn as a padded TextView
 * showing the chapter name, or the content name when the chapter name is null. Items are cast to
 * DownloadData when drawn, so the list must hold only those.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的分册（章节）列表：每行一册的名称
 */
public class FascicleAdapter extends BaseAdapter
{
    private final Context context;

    private final List items = new ArrayList();

    public FascicleAdapter(Context context, List items)
    {
        this.context = context;
        // setItems runs from the constructor, so a null list leaves the adapter empty.
        setItems(items);
    }

    public void clearItems()
    {
        // Does not call notifyDataSetChanged, so the view updates only after the next setItems.
        items.clear();
    }

    public void setItems(List list)
    {
        if (list != null)
        {
            // Appends rather than replaces; call clearItems first to swap out the contents.
            items.addAll(list);
        }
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
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView comes from an earlier call of this method, so the cast to TextView holds.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setPadding(24, 24, 24, 24);
        DownloadData data = (DownloadData) items.get(position);
        view.setText(data.chapterName != null ? data.chapterName : data.contentName);
        return view;
    }
}
