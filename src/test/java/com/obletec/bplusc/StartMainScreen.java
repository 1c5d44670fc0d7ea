/*
 * Drives the app through one Robolectric run and reports to standard output instead of asserting.
 * It puts a file on the test server and downloads it as a shelf book, then launches the main
 * activity. If a new-function page is started, the test steps past it, then switches to the
 * bookshelf tab, lists the shelf and draws the window into a PNG. AbsPresenter and StorageUtils
 * are initialised with the application before the download starts, and the server is stopped as
 * the last step.
 */
package com.obletec.bplusc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.MainScreenRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): starts the stand-in server and points the app at it, launches the launcher
 * activity under Robolectric, lets the welcome time pass, prints what the main screen shows and writes
 * target/main-screen.png. Run by the "start" profile: mvn -B -o -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen {
    /**
     * Builds the one-line report. The tab name is looked up by getCurrentTab, so the array order
     * has to follow the activity's tab numbers, and an index outside 0 to 3 would throw. A hidden
     * title bar is reported in place of its text.
     */
    private static String describe(LocalMainActivity main) {
        View bar = main.findViewById(R.id.title_bar);
        String title = bar.getVisibility() == View.VISIBLE
                ? ((TextView) main.findViewById(R.id.title_bar_text)).getText().toString() : "(no title bar)";
        String[] tabs = { "bookshelf", "comic", "bookstore", "personal centre" };
        return "tab: " + tabs[main.getCurrentTab()] + ", title: " + title;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.startFor(app);
        System.out.println("stub server: " + server.getUrl());
        AbsPresenter.init(app);
        StorageUtils.init(app);

        // a book downloaded from the server earlier, so the shelf has something on it
        MainScreenRequests files = server.area(MainScreenRequests.class);
        // The file is kept in the server's MainScreenRequests area, and fileUrl below gives the
        // address the download fetches it from.
        files.files.put("book1.txt", "第一章 开始\n这是一本从服务器下载的书。".getBytes("UTF-8"));
        DownloadData book = new DownloadData();
        book.contentId = "book1";
        book.contentName = "下载的书";
        book.contentType = "1";
        book.url = files.fileUrl("book1.txt");
        // The download completes asynchronously, so TestWait.until keeps idling the main looper,
        // for at most ten seconds, until the database row has a file path whose file is non-empty.
        DownloadManager.startDownload(app, book, null, 1);
        TestWait.until(() -> {
            DownloadData d = BookDatabase.getInstance().getDownloadData("book1");
            return d != null && d.filePath != null && new File(d.filePath).length() > 0;
        });

        ActivityController<LocalMainActivity> controller = Robolectric.buildActivity(LocalMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        LocalMainActivity main = controller.get();
        System.out.println("launched: " + main.getClass().getName() + " (welcome page)");
        // Moves the main looper clock 3.5 seconds forward so that the welcome page's delayed work
        // runs.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        // the first run of this version shows the new-function page; its start button returns to the main screen
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && NewFunctionRemindPageActivity.class.getName().equals(next.getComponent().getClassName())) {
            System.out.println("new-function page shown, tapping start");
            NewFunctionRemindPageActivity page = Robolectric.buildActivity(NewFunctionRemindPageActivity.class, next)
                    .setup().get();
            page.findViewById(R.id.new_function_start).performClick();
            // Robolectric does not send a started activity's result back by itself, so
            // receiveResult hands it to the main activity with code 0 and no data.
            shadowOf(main).receiveResult(next, 0, null);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("main screen: " + describe(main));

        main.showBookshelfTab();
        ShadowLooper.idleMainLooper();
        System.out.println("main screen: " + describe(main));
        // The shelf list is found by position: the ListView is the second child of the content
        // view's first child, so a change to that layout breaks this lookup.
        ViewGroup shelf = (ViewGroup) main.getLocalMainView().findViewById(R.id.local_content_view);
        ListView list = (ListView) ((ViewGroup) shelf.getChildAt(0)).getChildAt(1);
        System.out.println("shelf books: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  - " + ((BookshelfItem) list.getAdapter().getItem(i)).book.contentName);
        }

        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at its current size so its children have bounds
        // before drawing; a zero width or height would make createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture of the screen: " + png.getAbsolutePath());
        server.stop();
    }
}
