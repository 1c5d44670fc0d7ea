/*
 * Drives the listening player screen against the stub server from ListeningFixture. The tests
 * cover streaming a chapter, chapter changes at the end or by buttons, seeking by touch and
 * switching bitrate. They also cover offline play of a downloaded file, the chapter list page, the
 * end-of-chapter dialog and a stream that can't be fetched. Each test opens the activity through
 * the fixture, which creates PlayerService and hands it the intents the screen sent. It then polls
 * with TestWait until the shared PlayerManager player reaches the expected chapter and state.
 * Playing time advances by idling the main looper, and media length follows the byte count of the
 * stream file.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ListView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The player screen: opening a chapter, playing it and moving between chapters. */
@RunWith(RobolectricTestRunner.class)
public class ListeningBookActivityTest extends ListeningFixture
{
    @Test
    public void opensOnlineChapterStreamsAndPlays() throws Exception
    {
        // c1 is the first free chapter of b1, so c2 becomes the next one and the next button is
        // enabled.
        ListeningBookActivity activity = open(playerIntent("b1", "c1"));
        TestWait.until(() -> player().getStreamingPlayer() != null && player().isPlaying());
        assertEquals("c1", activity.chapterId);
        assertEquals("Chapter 1", activity.chapterName);
        assertEquals("c2", activity.nextChapterId);
        assertTrue(activity.nextButton.isEnabled());
        // The 32 kbit/s stream of c1 is SIZE bytes. Once the stream is fully written, the shadow
        // media info gives 25000 ms, which is 100000 / 25000 = 4 bytes per millisecond.
        TestWait.until(() -> streamFile().length() == SIZE);
        assertEquals(25000, player().getStreamingPlayer().duration);
        // 60 is the id the service's foreground notification is posted under.
        assertEquals(60, shadowOf(service.get()).getLastForegroundNotificationId());

        MediaPlayer first = player().getStreamingPlayer().mediaPlayer;
        // After 11 s of play the streaming player holds a different MediaPlayer, and the first one
        // has been released into the END state.
        play(11000);
        assertTrue(player().getStreamingPlayer().mediaPlayer != first);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void chapterEndPlaysTheNextOneAndButtonsSwitchChapters() throws Exception
    {
        ListeningBookActivity activity = playing("c1");
        // 26000 ms runs past the 25000 ms length of c1. With autoPlayNext not turned off, playback
        // moves on to c2, and c1 becomes the previous chapter.
        play(26000);
        TestWait.until(() -> "c2".equals(activity.chapterId) && player().isPlaying());
        assertEquals("c1", activity.prevChapterId);

        // Each click on the play button toggles the same player, first to paused and then back to
        // playing.
        activity.playButton.performClick();
        assertFalse(player().isPlaying());
        activity.playButton.performClick();
        assertTrue(player().isPlaying());

        // prev and next walk back to c1 and forward to c2 again, and each waits for playback to
        // restart.
        activity.prevButton.performClick();
        TestWait.until(() -> "c1".equals(activity.chapterId) && player().isPlaying());
        activity.nextButton.performClick();
        TestWait.until(() -> "c2".equals(activity.chapterId) && player().isPlaying());
    }

    @Test
    public void touchOnTheProgressBandSeeks() throws Exception
    {
        ListeningBookActivity activity = playing("c1");
        int[] band = new int[2];
        // The y of the lastpart view in window coordinates locates the progress band. A touch at
        // half the screen width should seek to the middle of the chapter.
        activity.findViewById(R.id.lastpart).getLocationInWindow(band);
        float x = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, band[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, band[1], 0));
        play(100);
        long position = player().getStreamingPlayer().getCurrentPosition();
        // Half of 25000 ms is 12500. The extra 100 ms of play keeps the position below 13000.
        assertTrue("at " + position, position >= 12500 && position < 13000);
    }

    @Test
    public void choosingAnotherBitrateStreamsItsUrl() throws Exception
    {
        ListeningBookActivity activity = playing("c1");
        // hqButton shows the rate popup, and its clear view picks the 64 kbit/s stream.
        activity.hqButton.performClick();
        assertTrue(activity.ratePopup.isShowing());
        ((ListeningBookRate) activity.ratePopup.getContentView()).getClearView().performClick();
        // The 64 stream is 2 * SIZE bytes, yet the length stays 25000 ms, because bytes per
        // millisecond double with the rate (200000 / 8).
        TestWait.until(() -> streamFile().length() == 2 * SIZE && player().isPlaying());
        assertEquals(books.audioUrl("b1", "c1", 64), player().getTrack().getOnlineUrl());
        assertEquals(25000, player().getStreamingPlayer().duration);
    }

    @Test
    public void streamsListedOutOfRateOrderPlayTheChosenRate() throws Exception
    {
        // c4 lists rate 64 before 32, with the audio in the same order. The 32 stream is still the
        // one chosen, which the wait recognises by its SIZE bytes.
        books.addChapter("b1", "Volume 2", "c4", "Chapter 4", false, new int[] {64, 32}, audio(2 * SIZE, 5),
            audio(SIZE, 5));
        open(playerIntent("b1", "c4"));
        TestWait.until(() -> streamFile().length() == SIZE && player().isPlaying());
        assertEquals(books.audioUrl("b1", "c4", 32), player().getTrack().getOnlineUrl());
    }

    @Test
    public void downloadedChapterPlaysFromItsFile() throws Exception
    {
        ListeningBookActivity activity = open(playerIntent("b1", "c1"));
        TestWait.until(() -> player().isPlaying());
        // download_image downloads the playing chapter, and its row reaches state 3 when the
        // download is finished.
        activity.findViewById(R.id.download_image).performClick();
        TestWait.until(() -> {
            DownloadData row = BookDatabase.getInstance().queryDownload("b1", "c1");
            return row != null && row.downloadState == 3;
        });
        String path = BookDatabase.getInstance().queryDownload("b1", "c1").filePath;
        assertEquals(SIZE, new File(path).length());
        // Registers the downloaded path with the media info provider, so the shadow MediaPlayer
        // can report a length for that file.
        localFiles.put(DataSource.toDataSource(path), SIZE);
        // Destroying both the screen and the service makes the next open start from scratch and
        // find the local file.
        screen.pause().stop().destroy();
        service.destroy();
        service = null;

        activity = open(playerIntent("b1", "c1"));
        TestWait.until(() -> player().isPlaying());
        // In offline play there is no streaming player, and the 25000 ms length comes from the
        // file.
        assertFalse(activity.isOnline);
        assertNull(player().getStreamingPlayer());
        assertEquals(25000, activity.offlineDuration);
    }

    @Test
    public void chapterPageListsTheBookAndPlaysTheChosenChapter() throws Exception
    {
        ListeningBookActivity activity = open(playerIntent("b1", "c1"));
        TestWait.until(() -> player().isPlaying());
        // Page 2 holds the chapter list. Five rows are two volume headers plus three chapters, so
        // row 2 (Volume 1, c1, c2) is c2.
        activity.viewPager.setCurrentItem(2);
        ListView list = (ListView) activity.chapterListView.findViewById(R.id.chapter_list_view);
        TestWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        list.performItemClick(null, 2, 2);
        TestWait.until(() -> "c2".equals(activity.chapterId) && player().isPlaying());
    }

    @Test
    public void withoutAutoPlayTheChapterEndOffersTheNextOne() throws Exception
    {
        // Stores autoPlayNext as false and reloads AppConfig, then points it at the stub server
        // again.
        app.getSharedPreferences("app_config", 0).edit().putBoolean("autoPlayNext", false).commit();
        AppConfig.init(app);
        AppConfig.setServerUrl(server.getUrl());
        ListeningBookActivity activity = playing("c1");
        // Without auto-play, the chapter end stops playback and shows the dialog fragment tagged
        // dialogForListening.
        play(26000);
        assertFalse(player().isPlaying());
        ReadAgainDialogFragment end = (ReadAgainDialogFragment) activity.getSupportFragmentManager()
            .findFragmentByTag("dialogForListening");
        // The dialog's next button starts c2, and the dialog is no longer showing afterwards.
        end.dialog.findViewById(R.id.read_again_next).performClick();
        TestWait.until(() -> "c2".equals(activity.chapterId) && player().isPlaying());
        assertFalse(end.dialog.isShowing());
    }

    @Test
    public void unreachableAudioEndsTheListening() throws Exception
    {
        // Mapping the 32 stream of c1 to null leaves the stub server nothing to serve. The screen
        // finishes with the network failure toast, and nothing plays.
        books.books.get("b1").chapters.get(0).audio.put(32, null);
        ListeningBookActivity activity = open(playerIntent("b1", "c1"));
        TestWait.until(activity::isFinishing);
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
    }
}
