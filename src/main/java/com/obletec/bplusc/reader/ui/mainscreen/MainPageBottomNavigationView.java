/*
 * Builds four equal tabs in code, all sharing one MainNavigationClickListener. selectTab marks the
 * matching tab through both its selected state and its text colour. release drops the listener and
 * the tabs.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * The main screen's bottom tab bar: bookshelf, comic, bookstore and personal centre. A tap goes to
 * the listener with the tab's tag; selectTab only marks a tab.
 */
public class MainPageBottomNavigationView extends LinearLayout {
    /**
     * Paired with TITLES by index, and the constructor loops over TAGS, so both arrays must keep
     * the same length.
     */
    private static final String[] TAGS = { "TAB_TAG_BOOKSHELF", "TAB_TAG_COMIC", "TAB_TAG_BOOK",
            "TAB_TAG_PERSONAL" };
    private static final int[] TITLES = { R.string.bottom_navigation_bookshelf_text,
            R.string.bottom_navigation_comic_text, R.string.bottom_navigation_book_text,
            R.string.bottom_navigation_personal_text };

    TabSelectionListener listener;

    public MainPageBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        View.OnClickListener clickListener = new MainNavigationClickListener(this);
        for (int i = 0; i < TAGS.length; i++) {
            TextView tab = new TextView(context);
            tab.setTag(TAGS[i]);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(clickListener);
            // Zero width with weight 1 gives each tab an equal share of the bar's width.
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The bookshelf tab is marked at creation; no listener is called.
        selectTab(TAGS[0]);
    }

    public void setOnTabSelectedListener(TabSelectionListener listener) {
        this.listener = listener;
    }

    public void selectTab(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // The match ignores case. A tag that matches no tab leaves every tab unmarked.
            boolean selected = tag.equalsIgnoreCase((String) tab.getTag());
            tab.setSelected(selected);
            // The colour is set directly, alongside the selected state, so it does not rely on a
            // colour selector.
            tab.setTextColor(getResources().getColor(selected ? R.color.bottom_tab_selected
                    : R.color.bottom_tab_normal));
        }
    }

    public void release() {
        // After this, selectTab finds no children and does nothing.
        listener = null;
        removeAllViews();
    }
}
