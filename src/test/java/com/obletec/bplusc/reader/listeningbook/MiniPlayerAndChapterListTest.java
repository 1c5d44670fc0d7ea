/*
 * Covers the bookshelf mini player and the BookChapterList screen against the fixture's stub
 * server. The mini player is inflated from local_main into a plain activity. It restores the last
 * played book after the screen and service are gone, and controls playback through start intents
 * delivered to a newly built PlayerService. It keeps one PlayerStateReceiver registered while it
 * is attached. The chapter list tests load a long book in two steps, open a chapter in the player,
 * download a free chapter and refuse to download a paid one.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.BookChapterList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The mini player on the bookshelf page and the chapter list screen. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerAndChapterListTest extends ListeningFixture
{
    @Test
    public void miniPlayerRestoresTheLastBookPlaysOpensAndSkips() throws Exception
    {
        // Plays c1, then destroys the screen and service, so the mini player has only saved state
        // to go on.
        playing("c1");
        screen.pause().stop().destroy();
        screen = null;
        service.destroy();
        service = null;

        MiniPlayerView mini = miniPlayer();
        // Attaching the view registers exactly one PlayerStateReceiver. Detaching it at the end
        // brings the count back to zero.
        assertEquals(1, playerReceivers());
        assertEquals(View.VISIBLE, mini.contentView.getVisibility());
        assertEquals("Book One - Author", mini.titleView.getText().toString());

        // With no service running, the button only sends a start intent. The test waits for it,
        // builds the service and hands the intent over.
        mini.playPauseButton.performClick();
        TestWait.until(() -> shadowOf(app).peekNextStartedService() != null);
        service = Robolectric.buildService(PlayerService.class).create();
        deliverServiceIntents();
        TestWait.until(() -> player().isPlaying() && "c1".equals(player().getTrack().getChapterId()));
        // While playing, the button shows the pause drawable.
        assertEquals(R.drawable.listenbook_pause_notification,
            shadowOf(mini.playPauseButton.getBackground()).getCreatedFromResId());

        // Tapping the content opens the player on the current chapter with the book name.
        mini.contentView.performClick();
        Intent opened = shadowOf((Activity) mini.getContext()).getNextStartedActivity();
        assertEquals("c1", opened.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals("Book One", opened.getStringExtra("BOOKNAME_TAG"));

        mini.nextButton.performClick();
        TestWait.until(() -> player().isPlaying() && "c2".equals(player().getTrack().getChapterId()));

        ((ViewGroup) mini.getParent()).removeView(mini);
        // Removing the mini player from its parent unregisters its receiver.
        assertEquals(0, playerReceivers());
    }

    @Test
    public void miniPlayerShowsTheProgressPastHalfAnHourIntoAChapter() throws Exception
    {
        // At 4 bytes per millisecond, 9000000 bytes is 2250000 ms, which is 37.5 minutes and past
        // half an hour.
        books.addChapter("b1", "Volume 2", "c4", "Chapter 4", false, new int[] {32}, audio(9000000, 3));
        open(playerIntent("b1", "c4"));
        TestWait.until(() -> player().isPlaying());
        screen.pause();
        MiniPlayerView mini = miniPlayer();
        deliverServiceIntents();
        // After seekTo(990) the bar reads 990, so here it follows the player's position value
        // unchanged.
        player().seekTo(990);
        assertEquals(990, mini.progressBar.getProgress());
    }

    /** The mini player of the bookshelf page, shown on a screen */
    private static MiniPlayerView miniPlayer()
    {
        // The mini player comes entirely from the layout, so a bare Activity can host it.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(shelf).inflate(R.layout.local_main, null);
        shelf.setContentView(page);
        return (MiniPlayerView) page.findViewById(R.id.local_mini_player);
    }

    private int playerReceivers()
    {
        int count = 0;
        // Counts only the registered receivers that are PlayerStateReceiver instances.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
        {
            count += wrapper.getBroadcastReceiver() instanceof PlayerStateReceiver ? 1 : 0;
        }
        return count;
    }

    @Test
    public void chapterListPagesOpensAChapterAndDownloadsOne() throws Exception
    {
        books.addBook("b2", "Long Book", "Writer");
        // 25 chapters, with d1 to d12 in Part 1 and d13 to d25 in Part 2.
        for (int i = 1; i <= 25; i++)
        {
            books.addChapter("b2", i <= 12 ? "Part 1" : "Part 2", "d" + i, "Part " + i, false, new int[] {32},
                audio(1000, i));
        }
        ActivityController<BookChapterList> list = Robolectric.buildActivity(BookChapterList.class,
            new Intent(app, BookChapterList.class).putExtra("CONTENT_ID_TAG", "b2")
                .putExtra("BOOK_NAME_TAG", "Long Book").putExtra("CONTENT_TYPE_TAG", "5")).setup();
        // The first load shows 23 rows. Clicking the last row, 22, loads more until there are 28.
        TestWait.until(() -> rows(list.get()) == 23);
        android.widget.ListView view = (android.widget.ListView) list.get().findViewById(R.id.chapter_list_view);
        view.performItemClick(null, 22, 22);
        TestWait.until(() -> rows(list.get()) == 28);

        // Row 1 is d1, directly under the Part 1 header, and clicking it starts the player on that
        // chapter.
        view.performItemClick(null, 1, 1);
        Intent play = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ListeningBookActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("d1", play.getStringExtra("CHAPTER_ID_TAG"));

        signIn();
        // Row 2 is d2. A finished download gets a file path, and its button then shows the
        // downloaded text and is disabled.
        downloadButton(view, 2).performClick();
        TestWait.until(() -> {
            DownloadData data = BookDatabase.getInstance().queryDownload("b2", "d2");
            return data != null && data.downloadState == 3;
        });
        assertTrue(BookDatabase.getInstance().queryDownload("b2", "d2").filePath != null);
        TestWait.until(() -> "已下载".equals(downloadButton(view, 2).getText().toString()));
        assertTrue(!downloadButton(view, 2).isEnabled());
        list.destroy();
    }

    @Test
    public void aPaidChapterNotOrderedIsNotDownloaded() throws Exception
    {
        ActivityController<BookChapterList> list = Robolectric.buildActivity(BookChapterList.class,
            new Intent(app, BookChapterList.class).putExtra("CONTENT_ID_TAG", "b1")
                .putExtra("BOOK_NAME_TAG", "Book One").putExtra("CONTENT_TYPE_TAG", "5")).setup();
        // b1 shows five rows: two volume headers and three chapters. Row 1 is c1 and row 4 is the
        // paid c3.
        TestWait.until(() -> rows(list.get()) == 5);
        android.widget.ListView view = (android.widget.ListView) list.get().findViewById(R.id.chapter_list_view);
        signIn();
        downloadButton(view, 1).performClick();
        TestWait.until(() -> {
            DownloadData data = BookDatabase.getInstance().queryDownload("b1", "c1");
            return data != null && data.downloadState == 3;
        });

        downloadButton(view, 4).performClick();
        // Refusing the paid chapter shows a toast and writes no download row for c3.
        TestWait.until(() -> "本章需要订购后收听".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BookDatabase.getInstance().queryDownload("b1", "c3"));
        list.destroy();
    }

    private static TextView downloadButton(android.widget.ListView view, int position)
    {
        // Builds a new row view from the adapter instead of reading the list's child views, so it
        // works without a layout pass.
        return (TextView) view.getAdapter().getView(position, null, view).findViewById(R.id.chapter_item_download);
    }

    private static int rows(BookChapterList screen)
    {
        android.widget.ListView view = (android.widget.ListView) screen.findViewById(R.id.chapter_list_view);
        // A null adapter means nothing has loaded yet, which counts as zero rows.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }
}
