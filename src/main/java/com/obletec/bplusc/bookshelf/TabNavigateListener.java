/*
 * Routes a tab selection on the main screen, matched by tag without regard to case, to the page it
 * shows. The bookshelf tab returns to the activity's currentTab page and may show the guide. The
 * comic, bookstore and personal tabs check login first and otherwise send PageRouter a route code.
 * A page is switched by setting viewPager and then calling contentChange with the same index.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.reader.ui.mainscreen.TabSelectionListener;
import com.obletec.bplusc.util.Logger;

final class TabNavigateListener implements TabSelectionListener {
    final LocalMainActivity activity;

    TabNavigateListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(String tabTag) {
        Logger.debug("zh.d", "[LocalMainActivity] OnNavigateListener() tabTag" + tabTag);
        if (tabTag.equalsIgnoreCase("TAB_TAG_BOOKSHELF")) {
            if (VipFloatView.isShowing()) {
                VipFloatView.instance.dismiss();
            }
            this.activity.onBookshelfTabSelected();
            // The guide appears only when it is enabled, not yet shown and currentTab is 0. It
            // then disables itself, so later bookshelf selections skip it.
            if (AppConfig.isGuideEnabled() && this.activity.currentTab == 0 && !AppConfig.isGuideShown()) {
                this.activity.wakeupManager.showGuide(this.activity.appContext);
                AppConfig.setGuideEnabled(false);
            }
            this.activity.bookshelf.getShelfView().refresh();
            // The pager and contentChange both get currentTab, so the bookshelf returns to the
            // page it was last on.
            this.activity.viewPager.setCurrentPage(this.activity.currentTab);
            this.activity.contentChange(this.activity.currentTab);
        } else if (tabTag.equalsIgnoreCase("TAB_TAG_COMIC")) {
            // The comic page tests login alone, without the isLoginRequired check the other tabs
            // use.
            if (!LoginInfo.isLoggedIn()) {
                PageRouter.getInstance().navigate(null, 1);
            } else {
                this.activity.viewPager.setCurrentPage(1);
                this.activity.contentChange(1);
            }
        } else if (tabTag.equalsIgnoreCase("TAB_TAG_BOOK")) {
            if (VipFloatView.isShowing()) {
                VipFloatView.instance.dismiss();
            }
            if (NetworkManager.getInstance().isLoginRequired() && !LoginInfo.isLoggedIn()) {
                PageRouter.getInstance().navigate(null, 5);
            } else {
                // The bookstore page reloads bookstoreUrl and scrolls to the top on each
                // selection, then becomes page 2.
                this.activity.bookWebPage.loadUrl(this.activity.bookstoreUrl, false);
                this.activity.bookWebPage.scrollTo(0, 0);
                this.activity.viewPager.setCurrentPage(2);
                this.activity.contentChange(2);
            }
        } else {
            // Any tag other than the three above lands here, including unknown ones.
            if (VipFloatView.isShowing()) {
                VipFloatView.instance.dismiss();
            }
            if (NetworkManager.getInstance().isLoginRequired() && !LoginInfo.isLoggedIn()) {
                PageRouter.getInstance().navigate(null, 4);
            } else {
                this.activity.showPersonalTab();
            }
        }
    }
}
