/*
 * Drives the playback service from outside, the way the system and its notification would:
 * broadcast actions, an audio focus callback, phone call states and start intents. After each one
 * the tests check the player's playing state or the service's current chapter. Every test first
 * calls the inherited playing with c1 or c2. Chapter moves land asynchronously, so they are polled
 * with TestWait.until rather than asserted at once.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.reader.ChapterProductRichInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The playback service: its notification and what pauses, resumes or moves playback in the background. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends ListeningFixture
{
    /**
     * Every broadcast in these tests is followed by the fixture's play(10) before the caller
     * checks anything.
     */
    private void send(String action)
    {
        app.sendBroadcast(new Intent(action));
        play(10);
    }

    @Test
    public void notificationShowsTheChapterAndItsButtonsControlPlayback() throws Exception
    {
        playing("c1");
        PlayerService running = service.get();
        // The notification's RemoteViews are inflated with apply so the track-name text can be
        // read. The expected title joins the book name and the chapter name with a hyphen.
        TextView title = running.notification.contentView.apply(app, null).findViewById(R.id.status_bar_track_name);
        assertEquals("Book One-Chapter 1", title.getText().toString());

        // The same play action toggles: the first send pauses and the second resumes.
        send("action_notifaction_play_b+ccom.briremex.client");
        assertFalse(player().isPlaying());
        send("action_notifaction_play_b+ccom.briremex.client");
        assertTrue(player().isPlaying());
        send("action_notifaction_next_b+ccom.briremex.client");
        // The wait needs both the new chapter id and running playback: next goes from c1 to c2,
        // and previous goes back to c1.
        TestWait.until(() -> "c2".equals(running.currentTrack.getChapterId()) && player().isPlaying());
        send("action_notifaction_pre_b+ccom.briremex.client");
        TestWait.until(() -> "c1".equals(running.currentTrack.getChapterId()) && player().isPlaying());
    }

    @Test
    public void noisyOutputFocusLossAndCallsPause() throws Exception
    {
        // Granted before playback starts, because the last part of this test expects a ringing
        // call to pause and a return to idle to resume.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        playing("c1");
        send(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        assertFalse(player().isPlaying());

        // Playback is resumed directly on the player before each further source, so each pause
        // check sees only that source's effect.
        player().play();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Robolectric keeps the last audio focus request. Calling its listener with a transient
        // loss acts as the system taking focus for a moment.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());

        player().play();
        send("com.briremex.client.linsteningbook.audiofocusManager.losefocus_bplusc");
        assertFalse(player().isPlaying());
        send("com.briremex.client.linsteningbook.audiofocusManager.getfocus_bplusc");
        assertTrue(player().isPlaying());

        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().isPlaying());
    }

    @Test
    public void transportActionsAndStop() throws Exception
    {
        playing("c1");
        // Each startService is followed by the fixture's deliverServiceIntents before asserting.
        // The play action toggles like the notification button, and stopService makes the service
        // stop itself.
        app.startService(new Intent(app, PlayerService.class).setAction("play"));
        deliverServiceIntents();
        assertFalse(player().isPlaying());
        app.startService(new Intent(app, PlayerService.class).setAction("play"));
        deliverServiceIntents();
        assertTrue(player().isPlaying());
        app.startService(new Intent(app, PlayerService.class).setAction("stopService"));
        deliverServiceIntents();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void paidNextChapterIsOrderedFromTheBackground() throws Exception
    {
        signIn();
        playing("c2");
        // The listening screen is taken through pause, stop and destroy and then dropped, so the
        // next action must be handled with no screen in front.
        screen.pause().stop().destroy();
        screen = null;
        send("action_notifaction_next_b+ccom.briremex.client");
        // Peek waits without consuming the started activity, and getNextStartedActivity then takes
        // it. The order page is expected for c3, the chapter after c2.
        TestWait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterProductRichInfo.class.getName(), order.getComponent().getClassName());
        assertEquals("c3", order.getStringExtra("CHAPTER_ID_TAG"));

        // The account is marked paid before the product page is built from the very intent the
        // service started. After the order click, the service is expected to switch to c3 and
        // play.
        books.setPaid("reader01");
        ActivityController<ChapterProductRichInfo> page = Robolectric.buildActivity(ChapterProductRichInfo.class, order)
            .setup();
        page.get().findViewById(R.id.product_order).performClick();
        TestWait.until(() -> "c3".equals(service.get().currentTrack.getChapterId()) && player().isPlaying());
        page.destroy();
    }
}
