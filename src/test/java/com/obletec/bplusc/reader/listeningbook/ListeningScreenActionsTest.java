/*
 * Exercises the player screen's action buttons against the stub server, signing in first where the
 * server records per user. The tests check the server's bookmark list, the favourites, the
 * promotion queries and the toast texts. They also check the sleep timer pausing playback, the
 * share chooser intent, the volume key and the paid-chapter ordering flow, where the order page is
 * built by hand from the intent the screen started.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.stubserver.BookmarkRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The player screen's buttons: bookmark, favourite, timer, share, intro, volume, back and ordering. */
@RunWith(RobolectricTestRunner.class)
public class ListeningScreenActionsTest extends ListeningFixture
{
    @Test
    public void bookmarkAtTheSamePlaceTwiceRemovesIt() throws Exception
    {
        signIn();
        ListeningBookActivity activity = playing("c1");
        play(3000);
        // Pausing after 3 s already sends one bookmark to the server, so the count is 1 before the
        // bookmark button is touched.
        activity.playButton.performClick();
        List<BookmarkRequests.Bookmark> marks = server.area(BookmarkRequests.class).bookmarks;
        TestWait.until(() -> marks.size() == 1);
        activity.findViewById(R.id.bookmark).performClick();
        TestWait.until(() -> marks.size() == 2);
        TestWait.until(() -> "书签添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.hasBookmark);

        // A second click at the same position removes the mark instead of adding one. The count
        // falls back to 1 and hasBookmark clears.
        activity.findViewById(R.id.bookmark).performClick();
        TestWait.until(() -> marks.size() == 1);
        TestWait.until(() -> "书签已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.hasBookmark);
    }

    @Test
    public void favouriteAddsTheBookForTheUser() throws Exception
    {
        signIn();
        ListeningBookActivity activity = playing("c1");
        activity.findViewById(R.id.collect).performClick();
        // The stub server keeps favourites per user name.
        TestWait.until(() -> books.favourites.containsKey("reader01"));
        assertTrue(books.favourites.get("reader01").contains("b1"));
        TestWait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sleepTimerPausesPlayback() throws Exception
    {
        ListeningBookActivity activity = playing("c1");
        activity.findViewById(R.id.timer).performClick();
        // The timer popup belongs to the disk fragment on pager page 1. Its child 2 is the 15
        // minute choice, as the timings below show.
        ListeningDiskFragment disk = (ListeningDiskFragment) activity.pagerAdapter.getFragment(1);
        ViewGroup timer = (ViewGroup) disk.popupWindow.getContentView();
        timer.getChildAt(2).performClick();
        // Choosing a time starts the service with an intent, which the fixture has to deliver by
        // hand.
        deliverServiceIntents();
        // Pausing, then resuming after 14 min 55 s, shows the timer keeps counting through the
        // pause. Six more seconds passes 15 minutes and playback stops.
        activity.playButton.performClick();
        play(15 * 60000 - 5000);
        activity.playButton.performClick();
        assertTrue(player().isPlaying());
        play(6000);
        assertFalse(player().isPlaying());
    }

    @Test
    public void shareIntroVolumeAndBackKeepTheRecord() throws Exception
    {
        signIn();
        ListeningBookActivity activity = playing("c1");
        activity.findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        // Child 2 of the share dialog's content starts a chooser. The wrapped intent's text is the
        // book name in brackets followed by the chapter name.
        content.getChildAt(2).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("《Book One》 Chapter 1", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The intro button turns the pager back to page 0.
        activity.findViewById(R.id.abstract_).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());

        AudioManager audio = activity.voiceBar.audioManager;
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume up raises the music stream by one step through the voice bar's AudioManager.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back finishes the screen but leaves the player running, and it saves a read record and a
        // bookmark on the way out.
        activity.findViewById(R.id.list_go_back).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ReadRecordStore.getInstance().contains("b1"));
        TestWait.until(() -> !server.area(BookmarkRequests.class).bookmarks.isEmpty());
        assertTrue(player().isPlaying());
    }

    @Test
    public void paidChapterPlaysOnlyOnceTheBillingAnswersPaid() throws Exception
    {
        signIn();
        ListeningBookActivity activity = open(playerIntent("b1", "c3"));
        // Opening the paid chapter c3 starts ChapterProductRichInfo for a result instead of
        // playing it.
        TestWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent order = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChapterProductRichInfo.class.getName(), order.getComponent().getClassName());
        // The promotion query is keyed by the phone number of the signed-in user.
        TestWait.until(() -> books.promotionQueries.containsKey("13800000001"));
        ActivityController<ChapterProductRichInfo> page = Robolectric.buildActivity(ChapterProductRichInfo.class, order)
            .setup();
        page.get().findViewById(R.id.product_order).performClick();
        // Before setPaid, ordering shows the failure toast and nothing plays.
        TestWait.until(() -> "订购失败，请确认已付费".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player().isPlaying());

        // Once the user is marked paid, the same button finishes the order page, and the screen
        // goes on to play c3.
        books.setPaid("reader01");
        page.get().findViewById(R.id.product_order).performClick();
        TestWait.until(() -> "c3".equals(activity.chapterId) && player().isPlaying());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(page.get().isFinishing());
        // The order page was built by hand here, so it is destroyed by hand as well.
        page.destroy();
    }
}
