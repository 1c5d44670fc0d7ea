/*
 * Checks the main screen's loading-error view and the options menu that opens only while it is
 * shown. A failed page load is simulated by calling the bookstore web view's client directly, in
 * the order the platform would: start, error, finish. Menu choices are read back from the activity
 * each one starts. One choice first goes through sign-in against the test server and resumes once
 * the user is signed in. A second test checks that leaving the feedback page with nothing entered
 * reloads the personal tab's web view.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginPage;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.CommentIssueTest;
import com.obletec.bplusc.reader.ui.mainscreen.LoadingErrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

/** The main screen's overlays, the error view a failed page load shows and its menu; leaving feedback reloads the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenErrorViewTest extends MainScreenFixture {
    /**
     * A full press, down then up, opens the menu; the latest dialog is returned even when the key
     * opened nothing, so callers can detect that case by identity.
     */
    private static Dialog openMenu(LocalMainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks the menu entry with the given tag, requires the menu to close, and returns the started
     * activity's class name, or null when nothing was started.
     */
    private static String chooseIn(LocalMainActivity main, String tag) {
        Dialog menu = openMenu(main);
        menu.getWindow().getDecorView().findViewWithTag(tag).performClick();
        assertFalse(menu.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void errorViewShowsOnTheMainScreenAndItsMenuActsBehindSignIn() throws Exception {
        LocalMainActivity main = startMain(new Intent());
        ViewGroup pager = main.viewPager;
        // The error view is the pager's eighth and last child and starts hidden.
        assertEquals(8, pager.getChildCount());
        LoadingErrorView error = (LoadingErrorView) pager.getChildAt(7);
        assertEquals(View.GONE, error.getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        // With no error showing, the menu key creates no new dialog.
        assertTrue(openMenu(main) == before);

        // the bookstore's page fails to load: the platform tells the web view's client
        main.bottomNavigation.findViewWithTag("TAB_TAG_BOOK").performClick();
        WebView web = (WebView) ((ViewGroup) main.bookWebPage).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // getUrl answers the bookstore address and every other call answers true.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("http://bookstore/") : true);
        client.onPageStarted(web, "http://bookstore/", null);
        client.onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(web, "http://bookstore/");
        assertTrue(error.isShown());
        // Choice "2" needs a signed-in user, so it first opens the login page.
        assertEquals(LoginPage.class.getName(), chooseIn(main, "2"));
        ActivityController<LoginPage> login = Robolectric.buildActivity(LoginPage.class,
                new Intent(main, LoginPage.class)).setup();
        server.state.addUser("reader01", "secret", "13800000001");
        ((EditText) login.get().findViewById(R.id.login_name)).setText("reader01");
        ((EditText) login.get().findViewById(R.id.login_password)).setText("secret");
        login.get().findViewById(R.id.login_button).performClick();
        // Login finishes asynchronously; after it succeeds, the held choice starts RecommendBook
        // with style 1.
        TestWait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent recommend = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendBook.class.getName(), recommend.getComponent().getClassName());
        assertEquals(1, recommend.getIntExtra("recommend_style", 0));
        login.destroy();

        Dialog menu = openMenu(main);
        // Once signed in, choice "3" opens feedback with no extras.
        menu.getWindow().getDecorView().findViewWithTag("3").performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentIssue.class.getName(), feedback.getComponent().getClassName());
        assertNull(feedback.getExtras());
        assertEquals(HelpMainPage.class.getName(), chooseIn(main, "5"));
        assertEquals(LoginPage.class.getName(), chooseIn(main, "32"));
        // Choice "0" closes the menu without starting anything.
        assertNull(chooseIn(main, "0"));

        // A load without an error hides the error view again.
        client.onPageStarted(web, "http://bookstore/", null);
        client.onPageFinished(web, "http://bookstore/");
        assertFalse(error.isShown());
    }

    @Test
    public void leavingEmptyFeedbackReloadsThePersonalTab() throws Exception {
        CommentIssueTest.signIn(server);
        LocalMainActivity main = startMain(new Intent());
        main.showPersonalTab();
        WebView personal = (WebView) ((ViewGroup) main.personalWebPage).getChildAt(0);
        // Loading a blank page first makes the assertion below see a fresh reload.
        personal.loadUrl("about:blank");

        CommentIssue page = Robolectric.buildActivity(CommentIssue.class).setup().get();
        // Backing out with empty feedback finishes the page and reloads the personal homepage in
        // the tab's web view.
        page.onBackClickListener();
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(personal).getLastLoadedUrl().startsWith(
                "http://wap.bookapp.example/hbc/p/MyPHomepage.jsp?vt=3"));
    }
}
