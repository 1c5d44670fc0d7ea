/*
 * Reacts to top tab selections for MainPageView. The search tag, matched ignoring case, opens
 * WebSearchActivity with channel "2". Any other tag loads that tab's URL into the page.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

import com.obletec.bplusc.websearch.WebSearchActivity;

final class MainTabSwitchListener implements TabSelectionListener {
    final MainPageView mainPage;
    MainTabSwitchListener(MainPageView mainPage) {
        this.mainPage = mainPage;
    }

    public final void onTabSelected(String tag) {
    	if (tag.equalsIgnoreCase("TAB_TAG_SEARCH")) {
    		Intent intent = new Intent(mainPage.context, WebSearchActivity.class);
            intent.putExtra("channel", "2");
            mainPage.context.startActivity(intent);
    	}else{
    		// getTabUrl matches case exactly, so a tag that exists only in another case yields
    		// null here.
    		mainPage.loadWebPage(mainPage.topNavigation.getTabUrl(tag));
    	}
    }
}
