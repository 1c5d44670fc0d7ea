/*
 * Drives LocalMainActivity under Robolectric through the fields and helpers it inherits from
 * MainScreenFixture, such as server, app, controller, launch, startMain, startOnShelf, setUp and
 * tearDown. Most tests seed the database, preferences, files or server, start the activity, and
 * act through views, keys, touches, broadcasts or new intents. They then check the tab index, the
 * title text, visibility, started intents, toasts or stored data. getNextStartedActivity removes
 * each intent it returns, so an intent left unread would be seen by the next check in the same
 * test.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.ImageInfoDao;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.WelcomeDatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.ShelfItem;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.data.ImageInfo;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.login.LoginPage;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookReaderTest;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.PlayerPreferences;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.settings.EyeProtectionSettingPage;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.stubserver.MainScreenRequests;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.obletec.bplusc.websearch.WebSearchResultPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen from its start: welcome, tabs, the shelf page, search, listening, eye protection, links, exit. */
@RunWith(RobolectricTestRunner.class)
public class LocalMainActivityTest extends MainScreenFixture {
    /**
     * The URL the bookstore tab is expected to load, compared with the last URL given to its web
     * view.
     */
    static final String BOOKSTORE = "http://wap.bookapp.example/rbc/p/zonghesy.jsp?vt=3";

    /**
     * Reads the title text even while the title bar is GONE, as it is on tab 1.
     */
    private static String title(LocalMainActivity main) {
        return ((TextView) main.findViewById(R.id.title_bar_text)).getText().toString();
    }

    /**
     * Relies on each tab page holding its WebView as the first child; another layout would make
     * the cast fail.
     */
    private static WebView webOf(View page) {
        return (WebView) ((ViewGroup) page).getChildAt(0);
    }

    /**
     * Sends the key straight to dispatchKeyEvent; the tests send DOWN for the menu and for exit,
     * and UP to go back from a tab.
     */
    private static void key(LocalMainActivity main, int action, int code) {
        main.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /**
     * Inserts a download row directly into BookDatabase and returns it, so a caller can change
     * fields the helper does not set and update the row.
     */
    private static DownloadData book(String id, String type, int state, String path) {
        DownloadData d = new DownloadData();
        d.contentId = id;
        d.contentName = "书" + id;
        d.contentType = type;
        d.downloadState = state;
        d.filePath = path;
        d.url = "http://127.0.0.1:1/" + id;
        BookDatabase.getInstance().insert(d);
        return d;
    }

    /**
     * Shelf titles in adapter order; the ListView is the second child of the shelf's content view.
     */
    private static List<String> shelfNames(LocalMainActivity main) {
        ListView list = (ListView) ((ViewGroup) main.bookshelf.getShelfView().contentView).getChildAt(1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BookshelfItem) list.getAdapter().getItem(i)).book.contentName);
        }
        return names;
    }

    @Test
    public void firstStartGoesThroughTheNewFunctionPageAndStoresTheServersWelcomeImages() throws Exception {
        // A drawable from the app's own resources serves as real PNG bytes for the server to hand
        // out.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/offline_loading_bg.png").toPath());
        String imageUrl = server.area(MainScreenRequests.class).addWelcome("w1.png", png, "http://example.test/w1");
        controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
        LocalMainActivity main = controller.get();
        // Until the welcome has passed, the bottom navigation view is not in the hierarchy.
        assertNull(main.findViewById(R.id.bottom_navigation_view));

        // 3.5 seconds of looper time lets the welcome delay run out; on a first start the
        // new-function page is started next.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(NewFunctionRemindPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(NewFunctionRemindPageActivity.isShowing());

        // the welcome images for the next start come from the server into the image folder and the table
        TestWait.until(() -> ImageInfoDao.getInstance().getImageInfoList().size() == 1);
        ImageInfo info = (ImageInfo) ImageInfoDao.getInstance().getImageInfoList().get(0);
        assertEquals(imageUrl, info.getImageUrl());
        assertEquals("http://example.test/w1", info.getLinkUrl());
        assertTrue(new File(info.getImagePath()).length() > 0);

        // Returning from the new-function page builds the main screen on tab 1, stores the last
        // version and sends exactly one install-shortcut broadcast; AppConfig.init is called
        // before reading the stored values.
        shadowOf(main).receiveResult(page, 0, null);
        assertNotNull(main.findViewById(R.id.bottom_navigation_view));
        assertEquals(1, main.getCurrentTab());
        AppConfig.init(app);
        assertEquals("1.0", AppConfig.getLastVersion());
        int shortcuts = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void savedWelcomeImagesFlipAndTheirLinkOpens() throws Exception {
        // A file in the image folder and a paperwelcome row pointing at it make launch show a
        // saved welcome, and AppConfig's welcome show count becomes 1.
        File image = new File(StorageUtils.getImageDir() + "w2.png");
        image.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/offline_loading_bg.png").toPath(), image.toPath());
        ContentValues row = new ContentValues();
        row.put("image_url", image.getPath());
        row.put("online_url", "http://example.test/files/w2.png");
        row.put("detail_url", "http://example.test/w2");
        new WelcomeDatabaseHelper(app).getWritableDatabase().insert("paperwelcome", null, row);

        LocalMainActivity main = launch(new Intent());
        assertNotNull(main.welcomeView);
        AppConfig.init(app);
        assertEquals(1, AppConfig.getWelcomeShowCount());

        // Tapping the information view opens the row's detail link in CommonWebPage, removes the
        // welcome and builds the main screen.
        main.welcomeView.findViewById(R.id.welcome_first_information).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), link.getComponent().getClassName());
        assertEquals("http://example.test/w2", link.getStringExtra("URL"));
        assertNull(main.welcomeView);
        assertTrue(main.hasShownWelcome);
        assertNotNull(main.findViewById(R.id.bottom_navigation_view));
    }

    @Test
    public void bottomTabsShowTheirPagesAndBackReturnsToTheShelf() throws Exception {
        // A plain start lands on tab 1 with the title bar hidden and the pager's second page
        // showing.
        LocalMainActivity main = startMain(new Intent());
        assertEquals(1, main.getCurrentTab());
        assertEquals(View.GONE, main.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, main.viewPager.getChildAt(1).getVisibility());

        // Tabs are found by tag, and each switch is checked through the index, the title and the
        // page or its web view.
        main.bottomNavigation.findViewWithTag("TAB_TAG_BOOK").performClick();
        assertEquals(2, main.getCurrentTab());
        assertEquals("书城", title(main));
        assertEquals(BOOKSTORE, shadowOf(webOf(main.bookWebPage)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.bookWebPage.getVisibility());
        main.findViewById(R.id.title_bar_search).performClick();
        assertEquals(WebSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.bottomNavigation.findViewWithTag("TAB_TAG_PERSONAL").performClick();
        assertEquals(3, main.getCurrentTab());
        assertEquals("个人中心", title(main));
        assertEquals(View.GONE, webOf(main.personalWebPage).getVisibility());
        main.findViewById(R.id.title_bar_setting).performClick();
        assertEquals(SettingCustomer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back released on another tab returns to tab 0 instead of leaving, shown by the shelf's
        // title and the first pager page.
        key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(0, main.getCurrentTab());
        assertEquals("书架", title(main));
        assertEquals(View.VISIBLE, main.viewPager.getChildAt(0).getVisibility());

        // the comic tab asks for a sign-in first
        main.bottomNavigation.findViewWithTag("TAB_TAG_COMIC").performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, main.getCurrentTab());
    }

    @Test
    public void shelfShowsDownloadsAndRecordsAndOpensABook() throws Exception {
        // Two download rows, one finished and one paused with type 2, plus one read record r1,
        // together make 3 shelf entries.
        book("b1", "1", DownloadState.DOWNLOAD_FINISH.ordinal(), "/books/b1.txt");
        book("c1", "2", DownloadState.DOWNLOAD_PAUSE.ordinal(), null);
        ShelfItem record = new ShelfItem();
        record.contentId = "r1";
        record.bookName = "书r1";
        record.contentType = "1";
        ReadRecordStore.getInstance().add(record);
        LocalMainActivity main = startMain(new Intent().putExtra("return_local_bookshelf", false));
        assertEquals(0, main.getCurrentTab());
        assertEquals("书架", title(main));
        assertEquals(3, shelfNames(main).size());
        assertTrue(shelfNames(main).containsAll(java.util.Arrays.asList("书b1", "书c1", "书r1")));

        ListView list = (ListView) ((ViewGroup) main.bookshelf.getShelfView().contentView).getChildAt(1);
        int b1 = shelfNames(main).indexOf("书b1");
        // getView builds the row so it can be clicked directly; the finished book opens BookReader
        // for a result with request code 15, its id and its file path.
        list.getAdapter().getView(b1, null, list).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookReader.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("b1", open.intent.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("/books/b1.txt", open.intent.getStringExtra("PATH"));
        assertEquals(15, open.requestCode);
        // Pops the same start from the plain queue as well, so the null check below sees only what
        // the paused book's click starts.
        shadowOf(main).getNextStartedActivity();

        // a book still downloading has nothing to open
        list.getAdapter().getView(shelfNames(main).indexOf("书c1"), null, list).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // a download that finishes elsewhere shows after the shelf's broadcast
        book("b2", "1", DownloadState.DOWNLOAD_FINISH.ordinal(), "/books/b2.txt");
        app.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
        ShadowLooper.idleMainLooper();
        assertEquals(4, shelfNames(main).size());
    }

    @Test
    public void aTwoChapterBookTappedOnTheShelfOpensAtItsFirstOrRecordedChapterAndPagesIntoTheOther() throws Exception {
        // Two chapter files, of 40 and 30 paragraphs, are downloaded as chapters of book b2, and
        // the wait is for two rows of type 3.
        MainScreenRequests files = server.area(MainScreenRequests.class);
        for (int c = 1; c <= 2; c++) {
            files.files.put("ch" + c + ".txt", BookReaderTest.paragraphs("第" + c + "章", c == 1 ? 40 : 30).getBytes("UTF-8"));
            DownloadData chapter = new DownloadData();
            chapter.contentId = "b2";
            chapter.contentName = "两章的书";
            chapter.contentType = "1";
            chapter.chapterId = "ch" + c;
            chapter.url = files.fileUrl("ch" + c + ".txt");
            DownloadManager.startDownload(app, chapter, null, 1);
        }
        TestWait.until(() -> BookDatabase.getInstance().query("type = ?", new String[] {"3"}, null).size() == 2);
        LocalMainActivity main = startOnShelf();
        ListView list = (ListView) ((ViewGroup) main.bookshelf.getShelfView().contentView).getChildAt(1);
        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        ActivityController<BookReader> controller = Robolectric.buildActivity(BookReader.class, open).setup();
        TextView page = (TextView) ((ViewGroup) controller.get().findViewById(R.id.activity_content)).getChildAt(0);
        assertTrue(page.getText().toString().startsWith("第1章第1段"));
        // The page needs bounds for taps; the checks below show that a tap at x 250 turns forward
        // and one at x 20 turns back.
        page.layout(0, 0, 300, 400);
        // At most 40 forward taps, stopping once the page no longer starts with chapter 1. The
        // page must then open chapter 2 at its first paragraph, and one tap back shows the end of
        // chapter 1 with its 40th paragraph.
        for (int i = 0; i < 40 && page.getText().toString().startsWith("第1章"); i++) {
            BookReaderTest.tap(page, 250);
        }
        assertTrue(page.getText().toString().startsWith("第2章第1段"));
        BookReaderTest.tap(page, 20);
        assertTrue(page.getText().toString().startsWith("第1章"));
        assertTrue(page.getText().toString().contains("第1章第40段"));

        // One tap forward into chapter 2, then pause; a new reader built from the same intent
        // reopens at chapter 2's first paragraph, so the position was recorded.
        BookReaderTest.tap(page, 250);
        controller.pause();
        controller = Robolectric.buildActivity(BookReader.class, open).setup();
        page = (TextView) ((ViewGroup) controller.get().findViewById(R.id.activity_content)).getChildAt(0);
        assertTrue(page.getText().toString().startsWith("第2章第1段"));
    }

    @Test
    public void shelfMenuItemsDoTheirWork() throws Exception {
        book("b1", "1", DownloadState.DOWNLOAD_FINISH.ordinal(), "/books/b1.txt");
        LocalMainActivity main = startMain(new Intent().putExtra("return_local_bookshelf", false));
        LocalBookshelf shelf = main.bookshelf;

        // Menu key down shows the shelf popup once the looper idles; tag 83 then enters edit mode,
        // which changes the title and hides the bottom navigation and the eye-protection button,
        // and back leaves it.
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        ShadowLooper.idleMainLooper();
        assertTrue(shelf.popupMenu.isShowing);
        shelf.popupMenu.findViewWithTag("83").performClick();
        assertTrue(shelf.getShelfView().isEditMode());
        assertEquals("整理书架", title(main));
        assertEquals(View.GONE, main.bottomNavigation.getVisibility());
        assertEquals(View.GONE, main.eyeProtectionButton.getVisibility());
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(shelf.getShelfView().isEditMode());
        assertEquals("书架", title(main));
        assertEquals(View.VISIBLE, main.bottomNavigation.getVisibility());

        // Each later item is picked from a popup opened again with the title-bar menu button: tag
        // 46 turns on night mode, tag 4 opens SettingCustomer, and tag 39 opens LocalFileActivity.
        main.findViewById(R.id.title_bar_menu).performClick();
        shelf.popupMenu.findViewWithTag("46").performClick();
        assertTrue(AppConfig.isNightMode());

        main.findViewById(R.id.title_bar_menu).performClick();
        shelf.popupMenu.findViewWithTag("4").performClick();
        assertEquals("com.obletec.bplusc.settings.SettingCustomer",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.title_bar_menu).performClick();
        shelf.popupMenu.findViewWithTag("39").performClick();
        assertEquals(LocalFileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the server reporting version 2.0, tag 85 shows updateDialog during the check, sets
        // it to null when done and starts UpgradeDialog with update type 1.
        server.area(MainScreenRequests.class).latestVersion = "2.0";
        main.findViewById(R.id.title_bar_menu).performClick();
        shelf.popupMenu.findViewWithTag("85").performClick();
        assertTrue(shelf.updateDialog.isShowing());
        TestWait.until(() -> shelf.updateDialog == null);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeDialog.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(1, upgrade.getIntExtra(UpgradeDialog.EXTRA_UPDATE_TYPE, 0));
    }

    @Test
    public void draggingTheShelfResizesTheAdvertHeader() {
        LocalMainActivity main = startMain(new Intent().putExtra("return_local_bookshelf", false));
        LocalAdvertiseView advert = main.advertiseView;
        // The header is laid out at full height so the drag starts from the maximum. Moving from y
        // 200 to 150 drags up 50 pixels and leaves max minus 50; moving on to -400 clamps at the
        // minimum height and hides the header.
        advert.layout(0, 0, 320, advert.getMaxHeight());
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 150, 0));
        assertEquals(advert.getMaxHeight() - 50, advert.getLayoutParams().height);
        main.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, -400, 0));
        assertEquals(advert.getMinHeight(), advert.getLayoutParams().height);
        assertFalse(advert.isHeaderShowing());
    }

    @Test
    public void searchBarOpensWebSearchAndVoiceSearchShowsResultsAndKeepsTheKeyword() {
        LocalMainActivity main = startMain(new Intent());
        // The search bar opens web search with channel 1, and off the shelf the title-bar search
        // button opens the same activity.
        main.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("channel"));

        main.findViewById(R.id.title_bar_search).performClick();
        assertEquals(WebSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After the voice button, the latest recogniser shadow is fed one heard phrase, which
        // starts WebSearchResultPage with a kw parameter in its URL.
        main.findViewById(R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        android.os.Bundle heard = new android.os.Bundle();
        heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(java.util.Arrays.asList("平凡的世界")));
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(WebSearchResultPage.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("URL").contains("kw=%E5%B9%B3%E5%87%A1%E7%9A%84%E4%B8%96%E7%95%8C"));
        // onResult with the second keyword and then the first stores the history newest first and
        // comma-joined, with each keyword once.
        main.onResult("围城");
        main.onResult("平凡的世界");
        assertEquals("平凡的世界,围城", app.getSharedPreferences("history_strs", 0).getString("history", ""));

        // on the shelf the title-bar search looks through the shelf's own books
        main.showBookshelfTab();
        main.findViewById(R.id.title_bar_search).performClick();
        assertTrue(main.bookshelf.isSearchShowing());
    }

    @Test
    public void listeningButtonOpensThePlayerOnTheLastBookAndFollowsPlayback() {
        // The player preferences are committed before start, so the listening button opens the
        // player on that book and chapter.
        PlayerPreferences.init(app);
        PlayerPreferences.setContentId("l1");
        PlayerPreferences.setBookName("听书l1");
        PlayerPreferences.setChapterId("ch3");
        PlayerPreferences.setChapterName("第三章");
        PlayerPreferences.commit();
        LocalMainActivity main = startMain(new Intent());
        main.findViewById(R.id.title_bar_listening).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ListeningBookActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("l1", player.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("ch3", player.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals("听书l1", player.getStringExtra("BOOKNAME_TAG"));

        View button = main.findViewById(R.id.title_bar_listening);
        // The begin-play broadcast sets an animation on the listening button and the
        // played-complete broadcast clears it, each taking effect after the looper idles.
        app.sendBroadcast(new Intent("com.briremex.client.listeningbook.beginplay"));
        ShadowLooper.idleMainLooper();
        assertNotNull(button.getAnimation());
        app.sendBroadcast(new Intent("com.briremex.client.listeningbook.servicepalyedcomplete"));
        ShadowLooper.idleMainLooper();
        assertNull(button.getAnimation());
    }

    @Test
    public void eyeProtectionTogglesAndLongPressOpensItsSettings() {
        LocalMainActivity main = startMain(new Intent().putExtra("return_local_bookshelf", false));
        // The first click turns eye protection on, toasts and puts a foreground on the decor view;
        // the second turns it off, and a long press opens the settings page without changing it.
        main.eyeProtectionButton.performClick();
        assertTrue(AppConfig.isEyeProtectionOn());
        assertEquals("护眼模式已打开", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.getWindow().getDecorView().getForeground());
        main.eyeProtectionButton.performClick();
        assertFalse(AppConfig.isEyeProtectionOn());

        main.eyeProtectionButton.performLongClick();
        assertEquals(EyeProtectionSettingPage.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfig.isEyeProtectionOn());
    }

    @Test
    public void linksFromNotificationsFilesSharesAndWakeUpsGoWhereTheySay() throws Exception {
        LocalMainActivity main = startMain(new Intent());
        // newIntent hands each link to the running activity: type 1 with an id and a path opens
        // BookReader, type 2 opens ComicReader, and a file URI opens LocalBookReader with the
        // URI's path.
        controller.newIntent(new Intent().putExtra("is_from_notification", true).putExtra("notification_contentType", 1)
                .putExtra("CONTENT_ID_TAG", "b9").putExtra("PATH", "/books/b9.txt"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), open.getComponent().getClassName());
        assertEquals("/books/b9.txt", open.getStringExtra("PATH"));
        controller.newIntent(new Intent().putExtra("is_from_notification", true).putExtra("notification_contentType", 2));
        assertEquals(ComicReader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.newIntent(new Intent().putExtra("is_from_notification", true).setData(Uri.parse("file:///sdcard/a.txt")));
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalBookReader.class.getName(), open.getComponent().getClassName());
        assertEquals("/sdcard/a.txt", open.getStringExtra(LocalBookReader.KEY_FILE_PATH));

        // A share link adds the book to the read records and moves to tab 0, and the shelf shows
        // it after pause and resume; sharing the same id again only toasts.
        controller.newIntent(new Intent().putExtra("isFromSharePage", true).putExtra("CONTENT_ID_TAG", "s1")
                .putExtra("BOOKNAME_TAG", "分享的书").putExtra("CONTENT_TYPE_TAG", "1"));
        assertTrue(ReadRecordStore.getInstance().contains("s1"));
        assertEquals(0, main.getCurrentTab());
        controller.pause().resume();
        assertTrue(shelfNames(main).contains("分享的书"));
        controller.newIntent(new Intent().putExtra("isFromSharePage", true).putExtra("CONTENT_ID_TAG", "s1"));
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());

        main.showComicTab();
        // return_local_bookshelf true brings the comic tab back to tab 0, and an SMS wake-up with
        // return_bookstore selects tab 1.
        controller.newIntent(new Intent().putExtra("return_local_bookshelf", true));
        assertEquals(0, main.getCurrentTab());

        controller.newIntent(new Intent().putExtra("from_sms_wakeup", true).putExtra("return_bookstore", true));
        assertEquals(1, main.getCurrentTab());
    }

    @Test
    public void theMagazineLinkShowsAnIssueDownloadedWithAChapterId() throws Exception {
        // The issue file is a PNG copied from the app's resources. The row's chapter id is set
        // with update because book() does not set it, and a type 3 notification then opens a
        // MagazineReader whose content is a ScrollView.
        File page = new File(app.getFilesDir(), "issue.png");
        Files.copy(new File("src/main/res/drawable/button_background.png").toPath(), page.toPath());
        DownloadData issue = book("m1", "3", DownloadState.DOWNLOAD_FINISH.ordinal(), page.getPath());
        issue.chapterId = "i1";
        BookDatabase.getInstance().update(issue);
        LocalMainActivity main = startMain(new Intent());
        controller.newIntent(new Intent().putExtra("is_from_notification", true).putExtra("notification_contentType", 3)
                .putExtra("CONTENT_ID_TAG", "m1"));
        Intent open = shadowOf(main).getNextStartedActivity();
        MagazineReader reader = Robolectric.buildActivity(MagazineReader.class, open).setup().get();
        View shown = ((ViewGroup) reader.findViewById(R.id.activity_content)).getChildAt(0);
        assertTrue(shown instanceof android.widget.ScrollView);
    }

    @Test
    public void wakeUpTtsAndOfficeStartsOpenTheirScreens() {
        Intent woke = new Intent().putExtra("isFromSharePage", true);
        LocalMainActivity main = startMain(new Intent().putExtra("SMS", true).putExtra("SMS_wakeupintent", woke));
        assertEquals(0, main.getCurrentTab());
        // Each start variant runs on a fresh fixture, so tearDown and setUp reset the state
        // between them.
        tearDown();
        setUp();

        main = startMain(new Intent().putExtra("tag_start_tts", true));
        Intent tts = shadowOf(main).getNextStartedActivity();
        assertEquals(TTSManagement.class.getName(), tts.getComponent().getClassName());
        assertTrue(tts.getBooleanExtra("tag_start_tts", false));
        tearDown();
        setUp();

        main = startMain(new Intent().putExtra("from_office_notice", true));
        Intent office = shadowOf(main).getNextStartedActivity();
        // The office start names its reader by a fixed class name and sets STARTFROMMAINAPP.
        assertEquals("com.ophone.reader.ui.office.OfficeReader", office.getComponent().getClassName());
        assertTrue(office.getBooleanExtra("STARTFROMMAINAPP", false));
    }

    @Test
    public void startPausesUnfinishedDownloadsAndDoubleBackExits() throws Exception {
        // A download left in DOWNLOAD_STARTING is set to DOWNLOAD_PAUSE by the start; the test
        // polls because the change does not show at once.
        DownloadData running = book("d1", "1", DownloadState.DOWNLOAD_STARTING.ordinal(), null);
        LocalMainActivity main = startMain(new Intent().putExtra("return_local_bookshelf", false));
        TestWait.until(() -> BookDatabase.getInstance().getDownloadData("d1").downloadState
                == DownloadState.DOWNLOAD_PAUSE.ordinal());

        // The first back press only toasts and keeps the activity, and the second finishes it and
        // stores exited in app_config.
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
        AppConfig.init(app);
        assertTrue(app.getSharedPreferences("app_config", 0).getBoolean("exited", false));
    }

    @Test
    public void welcomePagesFlingToTheMainScreenWhereTheShelfTabShowsTheGuideOnceAndDestroyCleansUp() throws Exception {
        // Two saved welcome images with no detail link. A fling from x 300 to 10 at -2000 shows
        // the second image, and a second fling removes the welcome and builds the main screen.
        for (String name : new String[] {"w3.png", "w4.png"}) {
            File image = new File(StorageUtils.getImageDir() + name);
            image.getParentFile().mkdirs();
            Files.copy(new File("src/main/res/drawable/offline_loading_bg.png").toPath(), image.toPath());
            ContentValues row = new ContentValues();
            row.put("image_url", image.getPath());
            row.put("online_url", "http://example.test/files/" + name);
            new WelcomeDatabaseHelper(app).getWritableDatabase().insert("paperwelcome", null, row);
        }
        LocalMainActivity main = launch(new Intent());
        WelcomePageView welcome = main.welcomeView;
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
        MotionEvent to = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 100, 0);
        assertTrue(welcome.onFling(from, to, -2000, 0));
        assertEquals(1, welcome.view.getDisplayedChild());
        welcome.onFling(from, to, -2000, 0);
        assertNull(main.welcomeView);
        assertNotNull(main.findViewById(R.id.bottom_navigation_view));

        // The first visit to the shelf tab shows the guide dialog; after dismissGuide a second
        // visit does not show it again.
        main.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSHELF").performClick();
        assertTrue(WakeupManager.getInstance().guideShowing);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        WakeupManager.getInstance().dismissGuide();
        main.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSHELF").performClick();
        assertFalse(WakeupManager.getInstance().guideShowing);

        // a second launch finishes itself and leaves the running copy complete, so its destroy cleans up
        ActivityController<LocalMainActivity> second = Robolectric.buildActivity(LocalMainActivity.class).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertTrue(LocalMainActivity.isInitComplete());
        controller.pause().stop().destroy();
        assertNull(LocalMainActivity.getInstance());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof PlayInfoReceiver);
        }
    }
}
