/*
 * Robolectric tests cover two web screens. CommonWebPage loads the URL from its intent, shows the
 * received page title and opens the bookstore through its right icon. Its back button steps back
 * through the web view's history while that is possible, and finishes the page after that.
 * WebSearchActivity lists remembered keywords from shared preferences and trims typed input. It
 * opens WebSearchResultPage with the keyword, the channel and a search URL built from the keyword.
 * WebSearchResultPage loads that URL and shows the keyword as its title. tearDown empties the
 * static activity list.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.obletec.bplusc.websearch.WebSearchResultPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @After
    public void tearDown() {
        CMActivity.activityList.clear();
    }

    @Test
    public void commonWebPageLoadsItsLinkAndGoesBackThroughTheHistory() {
        // The right_icon extra makes the bookstore button visible in the title bar.
        Intent intent = new Intent().putExtra("URL", "http://example.test/link")
                .putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        CommonWebPage page = Robolectric.buildActivity(CommonWebPage.class, intent).setup().get();
        assertEquals("http://example.test/link", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_bookstore).getVisibility());

        // A title received by the chrome client replaces the title bar text.
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "Link");
        assertEquals("Link", ((TextView) page.findViewById(R.id.title_bar_text)).getText().toString());

        page.findViewById(R.id.title_bar_bookstore).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        // The target is named by its class-name string, and return_bookstore is set to true.
        assertEquals("com.obletec.bplusc.bookshelf.LocalMainActivity", back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("return_bookstore", false));

        // A new page is built because the first one has already left for the bookstore.
        page = Robolectric.buildActivity(CommonWebPage.class, intent).setup().get();
        shadowOf(page.webView).setCanGoBack(true);
        page.findViewById(R.id.title_bar_back).performClick();
        // While the web view can go back, back steps through its history; once it cannot, the page
        // finishes.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        shadowOf(page.webView).setCanGoBack(false);
        page.findViewById(R.id.title_bar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webSearchOpensResultsForATypedOrRememberedKeyword() {
        // Keywords are stored comma-separated under "history" in "history_strs". They are shown
        // newest first, so "水浒" heads the list.
        RuntimeEnvironment.getApplication().getSharedPreferences("history_strs", 0).edit()
                .putString("history", "三国,水浒").commit();
        WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class,
                new Intent().putExtra("channel", "1")).setup().get();
        LinearLayout history = (LinearLayout) search.findViewById(R.id.search_history);
        assertEquals(2, history.getChildCount());
        assertEquals("水浒", ((TextView) history.getChildAt(0)).getText().toString());

        ((TextView) search.findViewById(R.id.search_input)).setText(" 红楼 ");
        search.findViewById(R.id.search_go).performClick();
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(WebSearchResultPage.class.getName(), result.getComponent().getClassName());
        assertEquals("红楼", result.getStringExtra("Keyword"));
        assertEquals("1", result.getStringExtra("channel"));
        assertEquals("http://wap.bookapp.example/rbc/p/t_search.jsp?&kw=%E7%BA%A2%E6%A5%BC&ot=1&it=1&st=6&vt=3",
                result.getStringExtra("URL"));

        // The second child is "三国"; tapping a remembered keyword starts the same search with it.
        history.getChildAt(1).performClick();
        assertEquals("三国", shadowOf(search).getNextStartedActivity().getStringExtra("Keyword"));

        WebSearchResultPage page = Robolectric.buildActivity(WebSearchResultPage.class, result).setup().get();
        // The results WebView is the first child of activity_content and loads the URL from the
        // intent.
        WebView view = (WebView) ((ViewGroup) page.findViewById(R.id.activity_content)).getChildAt(0);
        assertEquals(result.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());
        assertEquals("红楼", ((TextView) page.findViewById(R.id.title_bar_text)).getText().toString());
    }
}
