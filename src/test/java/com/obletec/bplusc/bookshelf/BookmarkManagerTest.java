/*
 * Runs BookmarkManager against the test server with a signed-in user. Results are checked in three
 * places: the server's BookmarkRequests list, the local stores ReadRecordStore and
 * LocalBookmarkDb, and the latest toast. Server replies come back through the main looper, so
 * checks on them go through TestWait.until, while purely local results are asserted right after
 * the call. setUp builds a fresh server, user, bare activity and manager for every test, and
 * tearDown stops the server.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.database.LocalBookmarkDb;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.BookmarkRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Server bookmarks of shelf books: add, delete one, delete many, and their answer codes. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest
{
    private StubServer server;
    private BookmarkRequests bookmarks;
    private Activity activity;
    private BookmarkManager manager;

    /**
     * The user is added to the server state before TestWait.signIn, which signs in with that
     * account, and the manager is built on a real activity so it has somewhere to show toasts and
     * dialogs.
     */
    @Before
    public void setUp() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtils.init(context);
        server = StubServer.startFor(context);
        AbsPresenter.init(context);
        server.state.addUser("reader01", "secret", "13800000001");
        bookmarks = server.area(BookmarkRequests.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BookmarkManager(activity);
        TestWait.signIn(activity);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Matches only the most recent toast, so an older toast with the same text would still satisfy
     * it; for that reason some tests reset ShadowToast before expecting a repeated text.
     */
    private void waitForToast(String text) throws InterruptedException
    {
        TestWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addStoresTheServerIdAndDeleteUsesIt() throws Exception
    {
        // c1 is put in the read records first, so the id the server hands back can be stored on
        // that record, as the next assertion checks.
        ReadRecordStore.getInstance().addBook("c1", "书一", null, "ch1", null, null, 0, null, null, null, 1);
        manager.addBookmark("c1", 120, "ch1", true);
        waitForToast("已同步书签到书架");
        String id = bookmarks.bookmarks.get(0).id;
        assertEquals(id, ReadRecordStore.getInstance().getBookmark("c1").bookmarkId);

        // For c2, which has no read record, the test waits first for the server to hold a second
        // bookmark and then for the id to appear in LocalBookmarkDb.
        manager.addBookmark("c2", 5, "ch9", true);
        TestWait.until(() -> bookmarks.bookmarks.size() == 2);
        TestWait.until(() -> LocalBookmarkDb.getInstance().getBookmarkId("c2") != null);

        // Adding c1 again gives the already-exists toast; the count of 1 after deleting c1 shows
        // that no third entry was made.
        manager.addBookmark("c1", 120, "ch1", true);
        waitForToast("书签已存在");

        manager.deleteBookmark("c1");
        waitForToast("书签已删除");
        assertEquals(1, bookmarks.bookmarks.size());

        // Reset so the wait below can match only a toast from the batch delete, not the one left
        // by the single delete.
        ShadowToast.reset();
        // The batch holds c2, a null and an unknown id; c2's server bookmark is still deleted and
        // the server list ends empty.
        manager.deleteBookmarks(new ArrayList<String>(Arrays.asList("c2", null, "unknown")));
        waitForToast("书签已删除");
        assertTrue(bookmarks.bookmarks.isEmpty());
    }

    @Test
    public void withoutBookmarkIdOnlyLocalDelete() throws Exception
    {
        // With no stored server id the delete stays local and toasts at once, so nothing needs to
        // wait.
        manager.deleteBookmark("none");
        assertEquals("已删除本地书签", ShadowToast.getTextOfLatestToast());
        manager.deleteBookmarks(new ArrayList<String>(Arrays.asList("none")));
        // Two toasts in total, one for each delete call, and the server was never reached.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, bookmarks.bookmarks.size());
    }

    @Test
    public void answerCodesOfAddAndBatchDelete() throws Exception
    {
        // The server takes one bookmark per book here, so the second add for c3 gets the full
        // toast.
        bookmarks.limit = 1;
        manager.addBookmark("c3", 1, "ch1", true);
        TestWait.until(() -> LocalBookmarkDb.getInstance().getBookmarkId("c3") != null);
        manager.addBookmark("c3", 2, "ch1", true);
        waitForToast("这本书的书签已满");

        // c4 carries an id the server does not hold, and the batch delete ends with the
        // local-delete toast.
        LocalBookmarkDb.getInstance().updateBookmarkId("c4", "bm-gone");
        manager.deleteBookmarks(new ArrayList<String>(Arrays.asList("c4")));
        waitForToast("已删除本地书签");

        ShadowToast.reset();
        // With the last argument false the add shows no toast; pending is false right after the
        // call and turns true once the reply is handled.
        manager.addBookmark("c3", 3, "ch1", false);
        assertFalse(manager.pending);
        TestWait.until(() -> manager.pending);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void expiredSessionOffersSignInAgainAndResendsTheAdd() throws Exception
    {
        // After the sessions expire, the add leads to the ErrorDialog and a cleared login. The
        // positive button signs in again and resends the same add, so the server receives content
        // c5 at position 7.
        server.state.expireSessions();
        manager.addBookmark("c5", 7, "ch2", true);
        TestWait.until(() -> ErrorDialog.isShowing(activity));
        assertFalse(LoginInfo.isLoggedIn());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("已同步书签到书架");
        assertEquals("c5", bookmarks.bookmarks.get(0).contentId);
        assertEquals(7, bookmarks.bookmarks.get(0).position);
    }

    @Test
    public void deletesStayLocalWhenUnverifiedOrOfflineAndAreRetriedAfterSigningInAgain() throws Exception
    {
        manager.addBookmark("c6", 1, "ch1", true);
        TestWait.until(() -> LocalBookmarkDb.getInstance().getBookmarkId("c6") != null);
        manager.addBookmark("c7", 1, "ch1", true);
        TestWait.until(() -> LocalBookmarkDb.getInstance().getBookmarkId("c7") != null);
        ShadowToast.reset();
        // The last argument false marks the login as not verified, so the single delete of c6
        // stays local. Verification is then restored, and the batch delete stays local because the
        // active network is removed.
        LoginInfo.setLogin(LoginInfo.getSession(), LoginInfo.getMsisdn(), 1, false);
        manager.deleteBookmark("c6");
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back later.
        NetworkInfo online = network.getActiveNetworkInfo();
        LoginInfo.setLogin(LoginInfo.getSession(), LoginInfo.getMsisdn(), 1, true);
        shadowOf(network).setActiveNetworkInfo(null);
        manager.deleteBookmarks(new ArrayList<String>(Arrays.asList("c7")));
        // Both deletes only toasted locally, and both bookmarks are still on the server.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("已删除本地书签", ShadowToast.getTextOfLatestToast());
        assertEquals(2, bookmarks.bookmarks.size());

        shadowOf(network).setActiveNetworkInfo(online);
        server.state.expireSessions();
        // Online and verified again but with expired sessions, each delete leads to the dialog,
        // and its positive button retries the delete against the server.
        manager.deleteBookmark("c6");
        TestWait.until(() -> ErrorDialog.isShowing(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWait.until(() -> bookmarks.bookmarks.size() == 1);
        // Waiting for the dialog to close first means the next isShowing wait can only see the
        // dialog raised by the batch delete.
        TestWait.until(() -> !ErrorDialog.isShowing(activity));
        server.state.expireSessions();
        manager.deleteBookmarks(new ArrayList<String>(Arrays.asList("c7")));
        TestWait.until(() -> ErrorDialog.isShowing(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWait.until(() -> bookmarks.bookmarks.isEmpty());
        waitForToast("书签已删除");
    }
}
