/*
 * These Robolectric tests cover the shelf page's surroundings: the VIP float, the member header,
 * the title-bar popup menu, broadcasts the page listens for, and the results the main screen acts
 * on. Each test starts on the shelf through the fixture and reaches menu items by the string tags
 * on their views. Data comes from rows seeded in BookDatabase and ReadRecordStore, shared
 * preferences, and the stub server's file, cloud-shelf and session areas. Work that ends off the
 * main thread is waited on with TestWait.until, and posted work is run with
 * ShadowLooper.idleMainLooper.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.stubserver.CloudShelfRequests;
import com.obletec.bplusc.stubserver.MainScreenRequests;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The shelf page's header, menu items and broadcasts, the VIP float and the main screen's results. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPageTest extends MainScreenFixture {
    /**
     * The main looper is run between opening the menu and looking up the item by its tag.
     */
    private void menu(String tag) {
        main.findViewById(R.id.title_bar_menu).performClick();
        ShadowLooper.idleMainLooper();
        main.bookshelf.popupMenu.findViewWithTag(tag).performClick();
    }

    /**
     * The float shows on the first start, and tapping it both closes it and switches to tab 3.
     */
    @Test
    public void vipFloatShowsOnTheDaysFirstStartAndOpensThePersonalCentre() {
        startOnShelf();
        assertTrue(VipFloatView.isShowing());
        View floating = FloatWindow.getView();
        assertNotNull(floating);
        floating.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(VipFloatView.isShowing());
        assertNull(FloatWindow.getView());
        assertEquals(3, main.getCurrentTab());

        // not again the same day
        tearDown();
        setUp();
        startOnShelf();
        assertFalse(VipFloatView.isShowing());
    }

    @Test
    public void memberHeaderFollowsTheStoredMemberInfo() throws Exception {
        startOnShelf();
        BookshelfHeaderMemberEntry entry = main.bookshelf.getShelfView().memberEntry;
        TextView text = (TextView) entry.findViewById(R.id.member_text);
        assertEquals("开通会员，畅读全站", text.getText().toString());
        app.getSharedPreferences("personal_info", 0).edit().putString("isVipConsume", "1").commit();
        app.sendBroadcast(new Intent("action_local_member_updatecom.briremex.client"));
        ShadowLooper.idleMainLooper();
        assertEquals("VIP会员专区", text.getText().toString());

        // A down touch shows the pressed mask, and a cancel hides it again.
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, entry.pressedMask.getVisibility());
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(View.GONE, entry.pressedMask.getVisibility());

        // the member zone's picture comes by broadcast and is downloaded from its address
        MainScreenRequests files = server.area(MainScreenRequests.class);
        // The stub server serves these bytes for zone.png, and the broadcast carries that file's
        // address.
        files.files.put("zone.png", new byte[] {1, 2, 3});
        app.sendBroadcast(new Intent("action_memberZoneImage_updatecom.briremex.client")
                .putExtra("URL", files.fileUrl("zone.png")));
        TestWait.until(() -> entry.findViewById(R.id.member_image).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.member_image).getVisibility());
    }

    /**
     * Seeds one local book and one cloud book, c9, so each sync direction can be seen on its own.
     */
    @Test
    public void cloudSyncAsksForSignInThenUploadsOrRestoresTheShelf() throws Exception {
        DownloadData local = new DownloadData();
        local.contentId = "b1";
        local.contentName = "本地的书";
        local.contentType = "1";
        local.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
        BookDatabase.getInstance().insert(local);
        signIn();
        CloudShelfRequests cloud = server.area(CloudShelfRequests.class);
        CloudShelfRequests.Book remote = new CloudShelfRequests.Book();
        remote.contentId = "c9";
        remote.bookName = "云端的书";
        remote.contentType = "1";
        cloud.shelfOf("reader01").add(remote);
        startOnShelf();

        menu("82");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button uploads: reader01's cloud shelf grows from one book to two.
        TestWait.until(() -> cloud.shelfOf("reader01").size() == 2);

        menu("82");
        // The neutral button restores: c9 comes back as a read record, so the shelf counts two
        // books, b1 and c9.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestWait.until(() -> ReadRecordStore.getInstance().contains("c9"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.bookshelf.shelfDataManager.getBookCount());
    }

    @Test
    public void moreShowsTheFullMenuWhoseCloudSyncAsksASignedOutUserToSignIn() {
        startOnShelf();
        main.findViewById(R.id.title_bar_menu).performClick();
        assertEquals(View.GONE, main.bookshelf.popupMenu.findViewWithTag("82").getVisibility());
        main.bookshelf.popupMenu.findViewWithTag("84").performClick();
        View sync = main.bookshelf.popupMenu.findViewWithTag("82");
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();
        assertEquals(com.obletec.bplusc.login.LoginPage.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadAllStartsPausedBooksAndPauseAllStopsThem() throws Exception {
        MainScreenRequests files = server.area(MainScreenRequests.class);
        files.files.put("b2.txt", "正文".getBytes("UTF-8"));
        DownloadData paused = new DownloadData();
        paused.contentId = "b2";
        paused.contentName = "暂停的书";
        paused.contentType = "1";
        paused.url = files.fileUrl("b2.txt");
        paused.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
        BookDatabase.getInstance().insert(paused);
        startOnShelf();

        menu("86");
        TestWait.until(() -> BookDatabase.getInstance().getDownloadData("b2").downloadState
                == DownloadState.DOWNLOAD_FINISH.ordinal());
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The finished download leaves one notification.
        TestWait.until(() -> shadowOf(notifications).size() == 1);

        DownloadData waiting = BookDatabase.getInstance().getDownloadData("b2");
        waiting.downloadState = DownloadState.DOWNLOAD_WAIT.ordinal();
        BookDatabase.getInstance().update(waiting);
        // The shelf is reloaded so the menu sees the state that was just written as waiting.
        main.bookshelf.getShelfView().reloadBooks();
        menu("86");
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), BookDatabase.getInstance().getDownloadData("b2").downloadState);
    }

    @Test
    public void activityResultsReloadThePagesTheyConcern() {
        signIn();
        startOnShelf();
        main.showPersonalTab();
        WebView personal = (WebView) main.personalWebPage.getChildAt(0);
        assertEquals("http://wap.bookapp.example/hbc/p/MyPHomepage.jsp?vt=3&ftl_loginType=1",
                shadowOf(personal).getLastLoadedUrl());
        personal.loadUrl("about:blank");
        main.onActivityResult(321, 0, null);
        assertEquals("http://wap.bookapp.example/hbc/p/MyPHomepage.jsp?vt=3&ftl_loginType=1",
                shadowOf(personal).getLastLoadedUrl());

        // the recently read block follows a book read elsewhere
        com.obletec.bplusc.database.model.ShelfItem record = new com.obletec.bplusc.database.model.ShelfItem();
        record.contentId = "r7";
        record.bookName = "刚读的书";
        ReadRecordStore.getInstance().add(record);
        // Request code 37 refreshes the recently read line from ReadRecordStore.
        main.onActivityResult(37, 0, null);
        TextView recent = (TextView) main.getLocalMainView().findViewById(R.id.recently_read_text);
        assertEquals("最近阅读：刚读的书", recent.getText().toString());
    }

    @Test
    public void localImportPutsATextFileOnTheShelfThatOpensInTheLocalReader() throws Exception {
        java.io.File dir = new java.io.File(StorageUtils.getStorageRoot(), "books");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, "旧书.txt");
        java.nio.file.Files.write(file.toPath(), "很久以前".getBytes("UTF-8"));
        startOnShelf();
        menu("39");
        Intent local = shadowOf(main).getNextStartedActivity();
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class, local).setup().get();
        android.widget.LinearLayout list = (android.widget.LinearLayout) ((android.widget.ScrollView)
                ((android.view.ViewGroup) files.findViewById(R.id.activity_content)).getChildAt(0)).getChildAt(0);
        list.findViewWithTag(dir).performClick();
        list.findViewWithTag(file).performClick();
        assertTrue(files.isFinishing());
        ShadowLooper.idleMainLooper();
        // The imported book is named without its extension and has status 4.
        BookshelfItem item = (BookshelfItem) main.bookshelf.shelfDataManager.loadBooks().get(0);
        assertEquals("旧书", item.book.contentName);
        assertEquals(4, item.status);

        // readerIntent opens the item in LocalBookReader, which shows the file's text.
        Intent open = ShelfDataManager.readerIntent(main, item);
        com.obletec.bplusc.reader.localbook.LocalBookReader reader = Robolectric.buildActivity(
                com.obletec.bplusc.reader.localbook.LocalBookReader.class, open).setup().get();
        TextView text = (TextView) ((android.widget.ScrollView) ((android.view.ViewGroup)
                reader.findViewById(R.id.activity_content)).getChildAt(0)).getChildAt(0);
        assertEquals("很久以前", text.getText().toString());
    }

    @Test
    public void bookmarkAndRefreshBroadcastsAndTheRefreshItemUpdateTheShelf() {
        startOnShelf();
        com.obletec.bplusc.database.model.ShelfItem record = new com.obletec.bplusc.database.model.ShelfItem();
        record.contentId = "r8";
        record.bookName = "同步来的书";
        ReadRecordStore.getInstance().add(record);
        // A bookmark update broadcast whose result is true refreshes the recently read line.
        app.sendBroadcast(new Intent("action_localbookmark_update_datacom.briremex.client").putExtra("result", true));
        ShadowLooper.idleMainLooper();
        TextView recent = (TextView) main.getLocalMainView().findViewById(R.id.recently_read_text);
        assertEquals("最近阅读：同步来的书", recent.getText().toString());

        DownloadData added = new DownloadData();
        added.contentId = "b5";
        added.contentName = "刚下完的书";
        added.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
        BookDatabase.getInstance().insert(added);
        menu("0");
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup)
                main.bookshelf.getShelfView().contentView).getChildAt(1);
        // Two rows are shown: the read record r8 and the download b5, which appears only after
        // item "0" reloads the shelf.
        assertEquals(2, list.getAdapter().getCount());
        // Item "6" closes the popup menu and leaves the field null.
        menu("6");
        assertNull(main.bookshelf.popupMenu);
    }
}
