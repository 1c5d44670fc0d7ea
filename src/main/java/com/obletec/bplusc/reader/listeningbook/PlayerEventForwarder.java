/*
 * Relays PlaybackViewListener callbacks from the player to whichever of the service's three
 * listeners are set: playerListener, statusListener and progressListener. Started, progress,
 * chapter-loaded and chapter-progress events go to playerListener if it is set, else to
 * statusListener, and never to progressListener. Stopped, paused, play/pause-toggle and
 * chapter-playing events go to every listener that is set. These state-change events also call
 * PlayerService.notifyRegistry and update or cancel the status-bar notification.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

import com.briremex.client.R;
import com.obletec.bplusc.util.Logger;

final class PlayerEventForwarder implements PlaybackViewListener {
    final PlayerService service;

    PlayerEventForwarder(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void onPlaybackStarted() {
        // statusListener hears this only when playerListener is null.
        if (this.service.playerListener != null) {
            this.service.playerListener.onPlaybackStarted();
        } else if (this.service.statusListener != null) {
            this.service.statusListener.onPlaybackStarted();
        }
    }

    @Override
    public final void onPlaybackStopped() {
        // PlayerService.notifyRegistry(false) runs before any listener is told of the stop.
        PlayerService.notifyRegistry(false);
        // Unlike start, each non-null listener is called in turn: playerListener, statusListener,
        // then progressListener.
        if (this.service.playerListener != null) {
            this.service.playerListener.onPlaybackStopped();
        }
        if (this.service.statusListener != null) {
            this.service.statusListener.onPlaybackStopped();
        }
        if (this.service.progressListener != null) {
            this.service.progressListener.onPlaybackStopped();
        }
        // The notification with id 60 is cancelled only after all listeners have been told, so
        // stopping removes it while pausing keeps it.
        this.service.notificationManager.cancel(60);
    }

    @Override
    public final void onPlaybackPaused() {
        // notifyRegistry(false) runs first, as it does on stop.
        PlayerService.notifyRegistry(false);
        if (this.service.playerListener != null) {
            this.service.playerListener.onPlaybackPaused();
        }
        if (this.service.statusListener != null) {
            this.service.statusListener.onPlaybackPaused();
        }
        if (this.service.progressListener != null) {
            this.service.progressListener.onPlaybackPaused();
        }
        // Pause keeps the notification and switches its button to the play image.
        if (this.service.notificationView != null) {
            this.service.notification.contentView = this.service.notificationView;
            this.service.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_play_notification);
            this.service.showNotification();
        }
    }

    @Override
    public final boolean onPlayPauseToggled() {
        // When PlayerService.notifyRegistry(true) is false, no listener or notification is touched.
        // Past this check the result is always true, and the listeners' own onPlayPauseToggled
        // results are ignored.
        if (!PlayerService.notifyRegistry(true)) {
            return false;
        }
        if (this.service.playerListener != null) {
            this.service.playerListener.onPlayPauseToggled();
        }
        if (this.service.statusListener != null) {
            this.service.statusListener.onPlayPauseToggled();
        }
        if (this.service.progressListener != null) {
            this.service.progressListener.onPlayPauseToggled();
        }
        if (this.service.notificationView != null) {
            this.service.notification.contentView = this.service.notificationView;
            // The image is chosen after the listeners have run, from isPlaying at that moment.
            this.service.notificationView.setImageViewResource(R.id.status_bar_play, PlayerService.getPlayer().isPlaying() ? R.drawable.listenbook_pause_notification : R.drawable.listenbook_play_notification);
            this.service.showNotification();
        }
        return true;
    }

    @Override
    public final void onPlaybackProgress(int progress) {
        if (this.service.playerListener != null) {
            this.service.playerListener.onPlaybackProgress(progress);
        } else if (this.service.statusListener != null) {
            this.service.statusListener.onPlaybackProgress(progress);
        }
    }

    @Override
    public final void onChapterLoaded(Track track) {
        if (this.service.playerListener != null) {
            this.service.playerListener.onChapterLoaded(track);
        } else if (this.service.statusListener != null) {
            this.service.statusListener.onChapterLoaded(track);
        }
    }

    @Override
    public final void onChapterPlaying(Track track) {
        Logger.info("PlayerService", "PlayerService onTrackChanged");
        // These four service calls run before any listener hears of the new chapter. setCurrentTrack
        // and onTrackChangeNotification run only after all listeners were told.
        PlayerService.syncCurrentTrack(this.service);
        // This is the same call whose result gates onPlayPauseToggled, but its return value is
        // ignored here.
        PlayerService.notifyRegistry(true);
        PlayerService.clearPausedByPhone(this.service);
        PlayerService.clearPausedByFocus(this.service);
        if (this.service.playerListener != null) {
            this.service.playerListener.onChapterPlaying(track);
        }
        if (this.service.statusListener != null) {
            this.service.statusListener.onChapterPlaying(track);
        }
        if (this.service.progressListener != null) {
            this.service.progressListener.onChapterPlaying(track);
        }
        PlayerService.setCurrentTrack(this.service, track);
        PlayerService.onTrackChangeNotification(this.service, track);
    }

    @Override
    public final void onChapterProgress(int progress, Track track) {
        // A progress of 0 is dropped and reaches no listener.
        if (progress != 0) {
            if (this.service.playerListener != null) {
                this.service.playerListener.onChapterProgress(progress, track);
            } else if (this.service.statusListener != null) {
                this.service.statusListener.onChapterProgress(progress, track);
            }
        }
    }

    /**
     * The SeekBar callbacks are empty, so seek events are not forwarded by this class.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
