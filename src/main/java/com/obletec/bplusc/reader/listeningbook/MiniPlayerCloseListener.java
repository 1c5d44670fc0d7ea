package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Listener for closing the mini-player view
 */
final class MiniPlayerCloseListener implements View.OnClickListener {

    final MiniPlayerView playerView;

    /**
     *Constructs a close listener
     *@param playerView the player view
     */
    MiniPlayerCloseListener(MiniPlayerView playerView) {
        this.playerView = playerView;
    }

    public final void onClick(View view) {
        // Does nothing when no item is current. Otherwise the player closes first, then
        // auto-bookmarking is switched on.
        if (MiniPlayerView.getCurrentPlayItem() != null)
        {
            MiniPlayerView.turnNextChapter(this.playerView);
            ListeningBookManager.getInstance().setAutoBookmark(true);
        }
    }
}
