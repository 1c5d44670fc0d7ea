/*
 * Receives playback callbacks for a MiniPlayerView and mirrors them on its views: the chapter info
 * and controls when a chapter plays, the seek bar progress, and the play/pause image and animation
 * on pause, toggle and stop. Methods with empty bodies ignore those events.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

import com.briremex.client.R;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.Logger;

final class MiniPlayerCallback implements PlaybackViewListener {

	final MiniPlayerView playerView;

	MiniPlayerCallback(MiniPlayerView playerView) {
		this.playerView = playerView;
	}

	public void onChapterLoaded(Track track) {
	}

	public void onChapterPlaying(Track track) {
		Logger.debug("MINI_PLAYER_VIEW", "onTrackChanged");
		playerView.bindChapterInfo(track);
		MiniPlayerView.updatePlayerControls(playerView);
	}

	public void onChapterProgress(int progress, Track track) {

		// Progress of 0 or -1 is ignored, so a reset never reaches the bar by this path; the value
		// is stored before the bar or the duration is checked.
		if (track != null && progress != 0 && progress != -1) {
			playerView.progressPosition = progress;
			if (playerView.progressBar != null) {
				// usePlayerDuration chooses the view's durationMs over the track's own duration; a
				// zero divisor skips the update.
				if (track.usePlayerDuration()) {
					if (playerView.durationMs == 0L) {
						return;
					}
					try {
						// The bar value is progress per thousand of the duration, so progress
						// 30000 with durationMs 120000 gives 250.
						playerView.seekPosition = (int) ((progress * 1000L)
								/ playerView.durationMs);
					} catch (Exception e) {
					}
					if (playerView.progressBar != null) {
						playerView.progressBar
								.setProgress(playerView.seekPosition);
					}

				} else if (track.getDuration() != 0L) {
					try {
						playerView.seekPosition = (int) ((progress * 1000L)
								/ track.getDuration());
					} catch (Exception e) {
					}
					if (playerView.progressBar != null) {
						playerView.progressBar
								.setProgress(playerView.seekPosition);
					}

				}
			}
		}
	}

	public void onPlaybackPaused() {
		Logger.debug("MINI_PLAYER_VIEW", "onTrackPause");

		if (playerView.playPauseButton != null) {
			playerView.stopPlayAnimation();
			playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
					.getDrawable(R.drawable.listenbook_play_notification));
		}
	}

	public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
	}

	public boolean onPlayPauseToggled() {
		Logger.debug("MINI_PLAYER_VIEW", "onTrackStart");
		if (playerView.playPauseButton != null) {
			// The image and animation follow isPlaying rather than the toggle itself: the pause
			// image while playing, the play image otherwise.
			if (MiniPlayerView.getCurrentPlayItem().isPlaying()) {
				playerView.startPlayAnimation();
				playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
						.getDrawable(R.drawable.listenbook_pause_notification));
			} else {
				playerView.stopPlayAnimation();
				playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
						.getDrawable(R.drawable.listenbook_play_notification));
			}
		}
		return true;
	}

	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	public void onStopTrackingTouch(SeekBar seekbar) {
	}

	public void onPlaybackProgress(int i) {
	}

	public void onPlaybackStarted() {
	}

	public void onPlaybackStopped() {
		// The reset runs only while progressBar exists. The position then comes from the
		// activity's playbackPosition, or is 0 without an activity.
		if(playerView.progressBar!= null){
			Logger.e("MINI_PLAYER_VIEW", "onTrackStop");
			
			playerView.stopPlayAnimation();
			playerView.progressBar.setProgress(0);
			
			playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
					.getDrawable(R.drawable.listenbook_play_notification));
			if(ListeningBookActivity.getInstance()!= null ){
				playerView.progressPosition = ListeningBookActivity.getInstance()
						.playbackPosition;
			}else {
				playerView.progressPosition = 0;
			}
		}
	}
}
