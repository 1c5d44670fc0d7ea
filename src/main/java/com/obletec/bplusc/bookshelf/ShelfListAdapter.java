/*
 * Binds BookshelfItem rows for the shelf list and forwards row clicks and long clicks to a
 * ShelfEventListener through a new ItemListener on each bind. visible sets the row count to zero
 * when false, and editMode together with chosen controls the checkboxes. Both are package fields
 * changed from outside, so a notifyDataSetChanged is needed after changing them. The list view is
 * taken from the parent in getView so that scrollToFirst can use it later.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briremex.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的列表：每行一本书（BookshelfItem）的封面、书名和作者（整理书架时还有勾选框），点击和长按交给
 * ShelfEventListener。
 * setData 的 visible 为 false 时（书架不公开）不显示书；showIndicator 在第 showIndex 行显示闪动的提示。
 */
public class ShelfListAdapter extends BaseAdapter {
    private final Context context;

    private final ShelfEventListener listener;

    private List books;

    private boolean visible;

    /**
     * -1 means no row has the indicator; setShowIndex alone redraws nothing until showIndicator or
     * stopIndicator notifies.
     */
    private int showIndex = -1;

    private boolean indicatorShown;

    private AbsListView listView;

    /** 整理书架时每行显示勾选框 */
    boolean editMode;

    /** 整理书架时勾选的书 */
    final List chosen = new ArrayList();

    public ShelfListAdapter(Context context, List books, ShelfEventListener listener) {
        this.context = context;
        this.books = books;
        this.listener = listener;
    }

    public void setData(List books, boolean visible) {
        // A null list becomes empty so later size and get calls do not fail.
        this.books = books == null ? new ArrayList() : books;
        this.visible = visible;
    }

    public void setShowIndex(int index) {
        showIndex = index;
    }

    public void showIndicator() {
        indicatorShown = true;
        notifyDataSetChanged();
    }

    public void stopIndicator() {
        indicatorShown = false;
        notifyDataSetChanged();
    }

    /** 列表回到第一行 */
    public void scrollToFirst() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public int getCount() {
        // A hidden shelf reports zero rows but keeps its list, so a later setData with visible
        // true shows the books again.
        return visible ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured on the first bind; before any row is drawn, scrollToFirst does nothing.
        if (parent instanceof AbsListView) {
            listView = (AbsListView) parent;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.shelf_list_item, parent, false);
        BookshelfItem item = (BookshelfItem) books.get(position);
        ((TextView) view.findViewById(R.id.shelf_item_name)).setText(item.book.contentName);
        ((TextView) view.findViewById(R.id.shelf_item_author)).setText(item.book.authorName);
        String logoPath = BookLogoHelper.getLogoPath(item.book);
        // The cover is decoded from disk on every bind; a null path or a file that cannot be
        // decoded falls back to the default cover.
        Bitmap cover = logoPath == null ? null : BitmapFactory.decodeFile(logoPath);
        ImageView coverView = (ImageView) view.findViewById(R.id.shelf_item_cover);
        if (cover != null) {
            coverView.setImageBitmap(cover);
        } else {
            coverView.setImageResource(R.drawable.shelf_default_cover);
        }
        CheckBox check = (CheckBox) view.findViewById(R.id.shelf_item_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Uses the list's contains, which compares with equals, so the same row object stays
        // checked after rebinding.
        check.setChecked(chosen.contains(item));
        ImageView indicator = (ImageView) view.findViewById(R.id.shelf_item_indicator);
        // The fade animation restarts each time this row is bound while the indicator is on; other
        // rows clear it so recycled views do not keep blinking.
        if (indicatorShown && position == showIndex) {
            indicator.setVisibility(View.VISIBLE);
            indicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_alpha_show));
        } else {
            indicator.clearAnimation();
            indicator.setVisibility(View.GONE);
        }
        // A new listener on each bind ties a recycled view to its current item, so a click never
        // reaches the book the view showed before.
        ItemListener itemListener = new ItemListener(listener, item);
        view.setOnClickListener(itemListener);
        view.setOnLongClickListener(itemListener);
        return view;
    }

    /** 一行的点击和长按 */
    static final class ItemListener implements View.OnClickListener, View.OnLongClickListener {
        private final ShelfEventListener listener;

        private final BookshelfItem item;

        ItemListener(ShelfEventListener listener, BookshelfItem item) {
            this.listener = listener;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Screen coordinates of the row's top-left corner, passed on as {x, y}.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            listener.onItemClick(item, location);
        }

        @Override
        public boolean onLongClick(View v) {
            return listener.onItemLongClick(item);
        }
    }
}
