/*
 * Runs FascicleDownloader on a three-volume book m1. The server gets v1 with a false flag and v2
 * and v3 with true, and the local database holds the book paused with one DownloadFascicle row per
 * volume. The start helper runs the book's own download until it fails, then runs fetchTask behind
 * LoginHelper.checkLogin. The tests then check the volume files that appear, the book's final
 * state, the list screen for the remaining volumes, the server's subscriptions, and the notices on
 * refusal or when no server answers.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.BookshelfRequests;
import com.obletec.bplusc.stubserver.ListeningRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.stubserver.StubUser;
import com.obletec.bplusc.util.ErrorMessages;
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

import java.io.File;
import java.nio.file.Files;

/** A multi-volume book: its volume list, the subscriptions of the volumes the user may have, their downloads. */
@RunWith(RobolectricTestRunner.class)
public class FascicleDownloaderTest {
    private StubServer server;
    private BookshelfRequests volumes;
    private StubUser user;
    private Activity activity;
    private FascicleDownloader downloader;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StorageUtils.init(app);
        server = StubServer.startFor(app);
        AbsPresenter.init(app);
        volumes = server.area(BookshelfRequests.class);
        volumes.addFascicle("m1", "v1", "上册", false, "one".getBytes());
        volumes.addFascicle("m1", "v2", "中册", true, "two".getBytes());
        volumes.addFascicle("m1", "v3", "下册", true, "three".getBytes());
        user = server.state.addUser("reader01", "secret", "13800000001");
        LoginInfo.setAccount("reader01", "secret");
        // The session is opened directly on the server state and stored in LoginInfo, so each test
        // starts signed in without a login request.
        LoginInfo.setLogin(server.state.openSession(user), user.msisdn, 1, true);

        DownloadData book = new DownloadData();
        book.contentId = "m1";
        book.contentName = "三卷书";
        book.contentType = "1";
        // The book starts paused; start waits for it to reach DOWNLOAD_FAIL before the volumes are
        // fetched.
        book.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
        BookDatabase.getInstance().insert(book);
        for (String id : new String[] {"v1", "v2", "v3"}) {
            DownloadFascicle f = new DownloadFascicle();
            f.contentId = "m1";
            f.fascicleId = id;
            BookDatabase.getInstance().saveFascicle(f);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloader = new FascicleDownloader(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the row again on each call, so polling with TestWait.until sees changes written by the
     * downloader.
     */
    private static int state() {
        return BookDatabase.getInstance().getDownloadData("m1").downloadState;
    }

    /**
     * Index 0, 1 and 2 line up with v1, v2 and v3 as saved in setUp, as the file contents checked
     * below show; a null path means the volume was not downloaded.
     */
    private static String file(int volume) {
        return ((DownloadFascicle) BookDatabase.getInstance().getDownloadData("m1").fascicles.get(volume)).filePath;
    }

    /** The caller's start: the book's download, then the volume list behind sign-in. */
    private void start() throws Exception {
        downloader.startDownload(BookDatabase.getInstance().getDownloadData("m1"), 0);
        // The book's own download is allowed to end in DOWNLOAD_FAIL before fetchTask runs, so the
        // later waits for DOWNLOAD_FINISH can only be met by the volume downloads.
        TestWait.until(() -> state() == DownloadState.DOWNLOAD_FAIL.ordinal());
        LoginHelper.checkLogin(activity, downloader.fetchTask);
    }

    @Test
    public void purchasedVolumesAreSubscribedAndDownloadedAndTheOthersListed() throws Exception {
        start();
        TestWait.until(() -> file(0) != null && state() == DownloadState.DOWNLOAD_FINISH.ordinal());
        assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(file(0)).toPath()));
        // Only the first volume is downloaded at first; the other two fill the list screen, with
        // the second volume's name first.
        assertNull(file(1));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalBookShelfFascicleList.class.getName(), list.getComponent().getClassName());
        assertEquals("三卷书", list.getStringExtra("BOOKNAME_TAG"));
        android.view.ViewGroup screen = (android.view.ViewGroup) Robolectric.buildActivity(
                LocalBookShelfFascicleList.class, list).setup().get().findViewById(R.id.activity_content);
        android.widget.ListView unpaid = (android.widget.ListView) screen.getChildAt(0);
        assertEquals(2, unpaid.getAdapter().getCount());
        assertEquals("中册", unpaid.getAdapter().getItem(0));

        // once paid, and after the session lapsed, signing in again fetches the list and gets the rest
        server.area(ListeningRequests.class).setPaid("reader01");
        server.state.expireSessions();
        downloader.fetchTask.execute();
        TestWait.until(() -> file(1) != null && file(2) != null && state() == DownloadState.DOWNLOAD_FINISH.ordinal());
        assertArrayEquals("three".getBytes(), Files.readAllBytes(new File(file(2)).toPath()));
        // The count covers the subscriptions made by both fetches.
        assertEquals(4, volumes.subscriptions.size());
        assertTrue(LoginInfo.isLoggedIn());
    }

    @Test
    public void aRefusedSubscriptionOrNoServerPausesTheBookWithANotice() throws Exception {
        // An unverified user has the subscription refused: the server_response_7187 text is shown
        // in a dialog, the book returns to paused, no volume file exists and no subscription is
        // stored.
        user.verified = false;
        start();
        TestWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.server_response_7187),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestWait.until(() -> state() == DownloadState.DOWNLOAD_PAUSE.ordinal());
        assertNull(file(0));
        assertTrue(volumes.subscriptions.isEmpty());

        // With the server stopped, fetchTask cannot connect and the toast shows the text
        // ErrorMessages gives for code -1.
        server.stop();
        downloader.fetchTask.execute();
        TestWait.until(() -> ErrorMessages.getMessage("-1").equals(ShadowToast.getTextOfLatestToast()));
    }
}
