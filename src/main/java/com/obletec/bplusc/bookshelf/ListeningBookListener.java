/*
 * Keeps the main activity's title bar listening animation in step with playback events from the
 * listening book player. A chapter change also updates the activity's listening info, and a stop
 * records the chapter position. Progress, seek, load and start events are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.SeekBar;

import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.PlaybackViewListener;
import com.obletec.bplusc.reader.listeningbook.Track;

final class ListeningBookListener implements PlaybackViewListener {
    final LocalMainActivity activity;

    ListeningBookListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChapterPlaying(Track track) {
        // The activity's listening info is updated first, then the animation is chosen.
        LocalMainActivity.updateListeningBook(this.activity, track);
        // Local tracks follow the player's isPlaying state. Any other track starts the animation
        // without checking the player.
        if (track.isLocal()) {
            if (LocalMainActivity.getListeningPlayer().isPlaying()) {
                this.activity.setTitleBarListeningStartAnimation();
            } else {
                this.activity.setTitleBarListeningStopAnimation();
            }
        } else {
            this.activity.setTitleBarListeningStartAnimation();
        }
    }

    @Override
    public final void onPlaybackStarted() {
    }

    @Override
    public final void onChapterProgress(int progress, Track track) {
    }

    @Override
    public final void onPlaybackStopped() {
        this.activity.setTitleBarListeningStopAnimation();
        // listeningChapterNum takes playbackPosition from the listening book activity when it exists,
        // and otherwise resets to 0.
        if (ListeningBookActivity.getInstance() != null) {
            this.activity.listeningChapterNum = ListeningBookActivity.getInstance().playbackPosition;
        } else {
            this.activity.listeningChapterNum = 0;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onPlaybackPaused() {
        this.activity.setTitleBarListeningStopAnimation();
    }

    @Override
    public final boolean onPlayPauseToggled() {
        // Same rule as a local chapter change: the animation follows whatever state the player
        // reports after the toggle.
        if (LocalMainActivity.getListeningPlayer().isPlaying()) {
            this.activity.setTitleBarListeningStartAnimation();
        } else {
            this.activity.setTitleBarListeningStopAnimation();
        }
        // Returns true in both cases.
        return true;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onPlaybackProgress(int progress) {
    }

    @Override
    public final void onChapterLoaded(Track track) {
    }
}
