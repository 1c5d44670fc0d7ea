/*
 * Mini-player play button: registers the view's callback, then loads the chapter when the current
 * play item has no player yet, or else toggles between pause and play.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Listener for play and pause functions
 */
final class MiniPlayerPlayListener implements View.OnClickListener {

    final MiniPlayerView playerView;

    /**
     *Constructs a play listener
     *@param playerView the player view
     */
    MiniPlayerPlayListener(MiniPlayerView playerView) {
        this.playerView = playerView;
    }

    public final void onClick(View view) {
        PlayerManager.getInstance().setPlayerCallback(this.playerView.playerCallback);
        if ((MiniPlayerView.getCurrentPlayItem().getOnlinePlayer() == null) && (MiniPlayerView.getCurrentPlayItem().getLocalPlayer() == null))
        {
            // A negative progressPosition leaves the chapter number untouched before the local
            // database lookup; for example 3 sets chapter number 3, while -1 keeps the existing
            // one.
            if (this.playerView.progressPosition >= 0) {
                this.playerView.chapterInfo.setChapterNum(this.playerView.progressPosition);
            }
            ListeningBookManager.getInstance().queryLocalDb(this.playerView.chapterInfo, this.playerView.bookPageId);
        }
        else if (MiniPlayerView.getCurrentPlayItem().isPlaying()) {
            MiniPlayerView.getCurrentPlayItem().pause();
        } else {
            MiniPlayerView.getCurrentPlayItem().play();
        }
    }
}
