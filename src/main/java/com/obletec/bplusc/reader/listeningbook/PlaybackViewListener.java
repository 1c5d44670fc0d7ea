/*
 * Callbacks through which PlayerEngineImpl and ProgressUpdater report play state, chapter changes
 * and positions to the screen, plus seek bar events.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

public abstract interface PlaybackViewListener extends SeekBar.OnSeekBarChangeListener {
	boolean onPlayPauseToggled();

	void onChapterPlaying(Track track);

	void onPlaybackStarted();

	void onPlaybackProgress(int progress);

	void onChapterProgress(int progress, Track track);

	void onPlaybackStopped();

	void onPlaybackPaused();

	void onChapterLoaded(Track track);
}
