/*
 * Keeps the playing screen in step with player events. It hides or shows the loading dialog, fills
 * in the chapter info, and maps buffered bytes and played milliseconds onto a 0..1000 bar. On
 * pause or stop it swaps in the play icon and stops the disk rotation in the fragment at page 1.
 * All three seek bar callbacks are empty.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

import com.briremex.client.R;
import com.obletec.bplusc.reader.ui.ButtonDrawables;

/**
 * 播放界面听播放器的事件：换章、进度（0..1000 的进度条和时间）、缓冲、暂停和停止。
 * 拖动进度由播放界面的 dispatchTouchEvent 处理，进度条自身的回调不做事。
 */
final class PlaybackViewCallback implements PlaybackViewListener {
    private final ListeningBookActivity activity;

    PlaybackViewCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    /** 显示这一章 */
    @Override
    public void onChapterPlaying(Track track) {
        activity.dismissLoadingDialog();
        // A null play button means the views are not built yet, so the update is skipped. The
        // track also needs both a content id and a chapter id.
        if (activity.playButton != null && track != null && track.getContentId() != null
                && track.getChapterId() != null) {
            ListeningBookActivity.updatePlayInfo(activity, track);
            ListeningBookActivity.updateListeningUI(activity);
        }
    }

    @Override
    public void onChapterLoaded(Track track) {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onPlaybackStarted() {
        activity.showLoadingDialog();
    }

    @Override
    public void onPlaybackProgress(int bytes) {
        if (activity.progressBar != null && activity.fileSize > 0) {
            // Secondary progress is the buffered bytes as thousandths of fileSize: 250000 of
            // 1000000 bytes gives 250. The long multiply keeps bytes * 1000 from overflowing int.
            activity.progressBar.setSecondaryProgress((int) (bytes * 1000L / activity.fileSize));
        }
    }

    @Override
    public void onChapterProgress(int progress, Track track) {
        // Online and offline chapters keep separate durations on the activity.
        long duration = activity.isOnline ? activity.onlineDuration : activity.offlineDuration;
        // While the user drags the seek bar, player progress must not overwrite the dragged
        // position, so nothing is updated.
        if (activity.progressBar == null || activity.seekDragging) {
            return;
        }
        activity.playbackPosition = progress;
        activity.indicatorBar.setCurrentTime(TimeFormatter.formatSecondsAlt(progress / 1000L));
        if (duration > 0) {
            // Played milliseconds as thousandths of the duration: 30000 ms into a 120000 ms
            // chapter sets 250. A zero duration leaves the bar unchanged.
            activity.progressBar.setProgress((int) (progress * 1000L / duration));
        }
    }

    @Override
    public void onPlaybackPaused() {
        if (activity.playButton != null) {
            activity.playButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_play));
            ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).stopRotation();
            // Only pause saves the reading record; onPlaybackStopped does not.
            ListeningBookActivity.saveReadRecord(activity);
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (activity.playButton != null) {
            activity.playButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_play));
            ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).stopRotation();
        }
    }

    /** 播放、暂停切换之后刷新按钮 */
    @Override
    public boolean onPlayPauseToggled() {
        if (activity.playButton != null) {
            ListeningBookActivity.updateListeningUI(activity);
        }
        // Returns whether a seek drag is currently in progress.
        return activity.seekDragging;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
