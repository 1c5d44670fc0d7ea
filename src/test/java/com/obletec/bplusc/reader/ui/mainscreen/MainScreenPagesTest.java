/*
 * Robolectric tests exercise main-screen pages inside Host, a minimal SuperAbstractActivity with a
 * single FrameLayout container. Host.createPage registers whatever nextPage holds in pageMap,
 * keyed by the page-variables map. Setting nextPage before switchPage therefore decides which page
 * is found, and leaving it null makes a key with no page. The tests cover tab URLs and saved tab
 * state on the comic page, page switching under the overlays, back handling of the loading hints,
 * reloading from the cancel view, and the sign-in prompt on the personal page.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginPage;
import com.obletec.bplusc.web.MainWebPage;
import com.obletec.bplusc.websearch.WebSearchActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenPagesTest {
    /** A paged host like the main screen: one container, pages made on first use. */
    public static class Host extends SuperAbstractActivity {
        FrameLayout container;
        /**
         * This is the page the next createPage call registers; while it is null, no entry is made
         * for the key.
         */
        View nextPage;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new FrameLayout(this);
            setContentView(container);
        }

        /**
         * The whole variables map is the pageMap key, so the same map contents find the same page
         * again.
         */
        @Override
        protected void createPage(HashMap pageVariables) {
            if (nextPage != null) {
                pageMap.put(pageVariables, nextPage);
            }
        }

        /**
         * switchPage adds views here: after one switch the page is the first child, and the
         * container holds five children in all.
         */
        @Override
        protected ViewGroup getContainer() {
            return container;
        }
    }

    private ActivityController<Host> controller;
    private Host host;

    /**
     * NetworkManager is initialised with the application before the host activity is built and set
     * up.
     */
    @Before
    public void setUp() {
        NetworkManager.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    @After
    public void tearDown() {
        CMActivity.activityList.clear();
    }

    /**
     * Depth-first search in child order that starts with the view itself. It returns the first
     * WebView found, or null if there is none.
     */
    static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String lastUrl(View page) {
        return shadowOf(webViewIn(page)).getLastLoadedUrl();
    }

    @Test
    public void comicPageLoadsEachTopTabAndOpensSearch() {
        // Building the page loads the recommend tab's URL at once.
        MainPageView page = new MainPageView(host, host);
        String recommend = "http://wap.portal.example/cbc/p/cartoon2.jsp?vt=3";
        assertEquals(recommend, lastUrl(page));

        TopNavigationView bar = (TopNavigationView) page.findViewById(R.id.top_navigation_view);
        // Clicking the rank tab loads its URL, gives it focus and shows its item image.
        bar.findViewWithTag("TAB_TAG_RANK").performClick();
        assertEquals("http://wap.portal.example/cbc/p/cartoonRank2.jsp?vt=3", lastUrl(page));
        assertEquals("TAB_TAG_RANK", bar.getFocusTab());
        assertEquals(View.VISIBLE,
                bar.findViewWithTag("TAB_TAG_RANK").findViewById(R.id.top_navigation_item_imageview).getVisibility());

        // The search tab opens WebSearchActivity with channel "2" and leaves the web view on the
        // rank URL.
        bar.findViewWithTag("TAB_TAG_SEARCH").performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra("channel"));
        assertEquals("http://wap.portal.example/cbc/p/cartoonRank2.jsp?vt=3", lastUrl(page));

        // the focused tab is kept in the saved state under the page's registration id
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved tab is TAB_TAG_SEARCH, the last one clicked, even though the web view still
        // shows the rank page.
        assertEquals("TAB_TAG_SEARCH", ((Map) state.getSerializable("currentTab")).get("BOTTOM_NAVIGATION_VIEW"));

        // This URL has the recommend tab's path on another host, and loading it moves focus back
        // to TAB_TAG_RECOMMEND.
        page.loadTabUrl("http://wap.bookapp.example/cbc/p/cartoon2.jsp?vt=3");
        assertEquals("http://wap.bookapp.example/cbc/p/cartoon2.jsp?vt=3", lastUrl(page));
        assertEquals("TAB_TAG_RECOMMEND", bar.getFocusTab());
    }

    @Test
    public void switchPageShowsThePageUnderTheOverlaysAndBackCancelsALoad() {
        MainWebPage page = new MainWebPage(host, "http://example.test/a", false, false);
        host.nextPage = page;
        HashMap vars = new HashMap();
        vars.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_BOOK");
        host.switchPage(vars);
        assertSame(page, host.container.getChildAt(0));
        assertEquals(5, host.container.getChildCount());

        final boolean[] cancelled = new boolean[1];
        // While the hint is visible, back is consumed: it runs onCancel and hides the hint, and
        // the activity does not finish.
        page.showLoadingHint(new LoadingCallback() {
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        assertEquals(View.VISIBLE, host.getLoadingHintView().getVisibility());
        assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(cancelled[0]);
        assertEquals(View.GONE, host.getLoadingHintView().getVisibility());
        assertFalse(host.isFinishing());
        // back and a page switch hide the alternate hint too
        host.showLogionLoadingHint(null);
        assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, host.getLogionLoadingHintView().getVisibility());
        // The hint is shown again so the next switchPage can be seen to hide it.
        host.showLogionLoadingHint(null);

        // a key for which no page is made shows the error overlay in its place
        host.nextPage = null;
        HashMap missing = new HashMap();
        missing.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_NONE");
        host.switchPage(missing);
        assertEquals(View.GONE, host.getLogionLoadingHintView().getVisibility());
        assertTrue(host.currentPage instanceof LoadingErrorView);
        assertEquals(View.VISIBLE, ((View) host.currentPage).getVisibility());

        // without a hint, back goes on to the page
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(host.isFinishing());
    }

    @Test
    public void cancelViewButtonLoadsThePageAgain() {
        MainWebPage page = new MainWebPage(host, "http://example.test/store", false, false);
        host.nextPage = page;
        // An empty map still switches to nextPage, but nothing is loaded yet, so the last URL is
        // null.
        host.switchPage(new HashMap());
        assertNull(lastUrl(page));

        // Clicking the cancel button hides it and loads the page's own URL.
        page.showCancelView();
        host.getCancelButton().performClick();
        assertEquals(View.GONE, host.getCancelButton().getVisibility());
        assertEquals("http://example.test/store", lastUrl(page));
    }

    @Test
    public void personalPageAsksForSignInAndShowsThePageAfterwards() {
        MainWebPage page = new MainWebPage(host, null, false, false);
        // The sign-in prompt is added as the page's last child and the web view is hidden. The
        // prompt's second child starts LoginPage for a result with request code 321.
        page.setUnloginView();
        assertEquals(View.GONE, webViewIn(page).getVisibility());
        ViewGroup unlogin = (ViewGroup) page.getChildAt(page.getChildCount() - 1);
        unlogin.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginPage.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(321, started.requestCode);

        // setPersonalView reverses this: the web view shows and the prompt is hidden.
        page.setPersonalView();
        assertEquals(View.VISIBLE, webViewIn(page).getVisibility());
        assertEquals(View.GONE, unlogin.getVisibility());
    }
}
