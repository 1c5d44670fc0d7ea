/*
 * Builds a horizontal row of five fixed tabs, each with an icon and a title, and keeps each tab's
 * tag, title and URL. setupTabs must run first: it fills parallel lists by tab index, inflates one
 * item per tab and marks the focused tab by showing only its icon. Taps go to
 * TopNavigationTabClickListener, which updates focusTab, then calls updateSelection and the
 * TabSelectionListener. The focused tag is also reported to the activity through FocusTabProvider.
 * release drops the lists and the context, after which setupTabs and updateSelection cannot run.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.util.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

public class TopNavigationView extends LinearLayout implements FocusTabProvider {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Written directly by the click listener, and null after release.
     */
    String focusTab;
    private View currentItemView;
    private ImageView currentIconView;
    /**
     * Parallel lists indexed by tab position. setupTabs fills titles and tags first, then icons
     * and texts as it inflates each item.
     */
    private ArrayList tabTitleIds = new ArrayList();
    private ArrayList tabTags = new ArrayList();
    private ArrayList iconViews = new ArrayList();
    private ArrayList textViews = new ArrayList();
    /**
     * Maps each tag to its URL, and the search tag to an empty string. release leaves this map
     * intact.
     */
    private HashMap tabUrls = new HashMap();
    private View.OnClickListener tabClickListener = new TopNavigationTabClickListener(
            this);
    TabSelectionListener listener;

    public TopNavigationView(Context context) {
        super(context);
        this.context = context;
    }

    public TopNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * Tags match ignoring case. Only icon visibility differs between tabs, and every title is set
     * again from its resource. Example: "tab_tag_rank" shows only the third icon, while a tag that
     * matches no tab hides every icon.
     */
    final void updateSelection(String tag) {
        for (int i = 0; i < tabTags.size(); i++) {
            ImageView icon = (ImageView) this.iconViews.get(i);
            TextView text = (TextView) this.textViews.get(i);

            if (((String) tabTags.get(i)).equalsIgnoreCase(tag)) {
                icon.setVisibility(View.VISIBLE);
                                
                text.setText(((Integer) tabTitleIds.get(i)).intValue());
            } else {
                icon.setVisibility(View.INVISIBLE);
                text.setText(((Integer) tabTitleIds.get(i)).intValue());
            }
        }
    }

    /**
     * Exact-case lookup; an unknown tag gives null.
     */
    public final String getTabUrl(String tag) {
        return (String) tabUrls.get(tag);
    }
    
    public final void release() {
        if (this.tabTags != null) {
            this.tabTags.clear();
            this.tabTags = null;
        }

        if (this.iconViews != null) {
            this.iconViews.clear();
            this.iconViews = null;
        }
        if (this.textViews != null) {
            this.textViews.clear();
            this.textViews = null;
        }
        this.context = null;
        this.inflater = null;
        this.focusTab = null;
    }
    
    @Override
    public String getFocusTab() {
        return this.focusTab;
    }

    public final void setupTabs(String initialTab) {
        // Everything is rebuilt on each call, so calling this again resets focus to initialTab.
        this.tabTitleIds.clear();
        this.tabTags.clear();
        this.tabUrls.clear();
        this.tabTags.add("TAB_TAG_RECOMMEND");
        this.tabTags.add("TAB_TAG_CLASSIFICATION");
        this.tabTags.add("TAB_TAG_RANK");
        this.tabTags.add("TAB_TAG_SEARCH");
        this.tabTags.add("TAB_TAG_BOOKLIST");
        this.tabTitleIds.add(Integer.valueOf(R.string.bottom_navigation_recommend_text));
        this.tabTitleIds.add(Integer.valueOf(R.string.bottom_navigation_classification_text));
        this.tabTitleIds.add(Integer.valueOf(R.string.bottom_navigation_rank_text));
        this.tabTitleIds.add(Integer.valueOf(R.string.bottom_navigation_search_text));
        this.tabTitleIds.add(Integer.valueOf(R.string.bottom_navigation_booklist_text));
        
        this.tabUrls.put("TAB_TAG_RECOMMEND", "http://wap.portal.example/cbc/p/cartoon2.jsp?vt=3");
        this.tabUrls.put("TAB_TAG_CLASSIFICATION", "http://wap.portal.example/cbc/p/mhfl2.jsp?vt=3");
        this.tabUrls.put("TAB_TAG_RANK", "http://wap.portal.example/cbc/p/cartoonRank2.jsp?vt=3");
        this.tabUrls.put("TAB_TAG_SEARCH", "");
        this.tabUrls.put("TAB_TAG_BOOKLIST", "http://wap.portal.example/cbc/p/mhsd2.jsp?vt=3");
        // A null initialTab focuses the first tag and hides the bar. Any other value keeps the bar
        // visible, even one that matches no tab.
        this.focusTab = (initialTab != null) ? initialTab : (String) this.tabTags.get(0);
        if (initialTab==null) {
        	this.setVisibility(View.GONE);
        }else{
        	this.setVisibility(View.VISIBLE);
        }
        this.iconViews.clear();
        this.textViews.clear();
        removeAllViews();
        setOrientation(HORIZONTAL);
        // Needs the context, which release sets to null.
        this.inflater = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        for (int i = 0; i < this.tabTags.size(); i++) {
            this.currentItemView = this.inflater.inflate(R.layout.top_navigation_item, null);
            // A weight of 1.0 on each item splits the width equally among the five tabs.
            this.currentItemView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0F));
            this.currentIconView = ((ImageView) this.currentItemView
                    .findViewById(R.id.top_navigation_item_imageview));
            LinearLayout layout = (LinearLayout) this.currentItemView
                    .findViewById(R.id.top_navigation_layout);
            // The inner layout is the click target, and its tag is the value the click listener
            // reads.
            layout.setTag(tabTags.get(i));
            layout.setWeightSum(5f);
            layout.setOnClickListener(tabClickListener);

            TextView text = (TextView) this.currentItemView
                    .findViewById(R.id.top_navigation_item_text);
            text.setTag(this.tabTags.get(i));
            this.iconViews.add(this.currentIconView);
            this.textViews.add(text);
            addView(this.currentItemView);
        }
        updateSelection(this.focusTab);
    }
    
    public final void setListener(TabSelectionListener listener) {
        this.listener = listener;
    }

    /** Counts a tap on a tab. */
    final void trackTab(String tag) {
        Analytics.onEvent(this.context, "top_navigation", tag);
    }
}
