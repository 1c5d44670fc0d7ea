/*
 * Builds the main screen page: a top tab bar above an embedded web page that shows the selected
 * tab's URL. Tab taps reach MainTabSwitchListener, which either starts search or loads the tab's
 * URL back into this page through loadWebPage. The constructor registers the tab bar with the
 * activity so that the focused tab is written to saved instance state. onDestroy releases the tab
 * bar and the web page, after which refresh and loadWebPage do nothing.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.briremex.client.R;
import com.obletec.bplusc.web.MainWebPage;

public final class MainPageView extends SuperAbstractView {
    Context context;
    TopNavigationView topNavigation;
    private MainWebPage webPage;
    private LinearLayout webContainer;
    private SuperAbstractActivity activity;
    private TabSelectionListener tabListener;
    private LinearLayout rootLayout;
    
    public MainPageView(Context context, SuperAbstractActivity parent) {
        super(context, parent);
        tabListener = new MainTabSwitchListener(this);
        this.context = context;
        this.activity = parent;

        // Inflated without a parent; the layout is attached to this page by the addView at the end
        // of the constructor.
        rootLayout = (LinearLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.comic_main_view_layout, null);
        topNavigation = (TopNavigationView) rootLayout
                .findViewById(R.id.top_navigation_view);
        topNavigation.setListener(tabListener);

        this.webPage = new MainWebPage(this.activity, null, true, false);
        this.webContainer = (LinearLayout) rootLayout.findViewById(R.id.webpage_view);
        this.webContainer.addView(this.webPage);
        
        // Under this key, the activity's onSaveInstanceState stores the tab bar's focused tab.
        this.activity.registerFocusTab("BOTTOM_NAVIGATION_VIEW", this.topNavigation);
        if ((this.topNavigation != null) && (this.webContainer != null)) {
            this.webPage.showProgressBar();
            // Builds the tabs with recommend focused, then loads that tab's URL, so the first
            // content shown matches the highlighted tab.
            this.topNavigation.setupTabs("TAB_TAG_RECOMMEND");
            this.loadWebPage(this.topNavigation.getTabUrl("TAB_TAG_RECOMMEND"));
        }
        this.addView(rootLayout);
    }
    
    @Override
    public final void onDestroy() {
        if (this.topNavigation != null) {
            this.topNavigation.release();
            this.topNavigation = null;
        }
        if (this.webPage != null) {
            this.webPage.stopLoading();
            this.webPage.clear();
            this.webPage = null;
        }
        this.webContainer = null;
    }
    
    @Override
    public final void onStop() {
    }

    public final void refresh() {
        if (this.webPage != null) {
            this.webPage.refresh();
        }
    }

    final void loadWebPage(String url) {
        if (this.webPage != null) {
            this.webPage.loadUrl(url, true);
        }
    }

    public final void loadTabUrl(String tabUrl) {
        if (this.webPage != null) {
            this.webPage.scrollTo(0, 0);
            this.webPage.loadUrl(tabUrl, true);
        }
        // setupTabs rebuilds every tab and puts focus back on recommend, whatever URL was just
        // loaded.
        this.topNavigation.setupTabs("TAB_TAG_RECOMMEND");
    }
}
