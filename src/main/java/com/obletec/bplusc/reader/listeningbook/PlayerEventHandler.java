/*
 * Relays progress and state changes from the PlayerService player to its timer listener, and
 * pauses playback whenever a state change arrives while the player is still playing.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.briremex.client.R;

final class PlayerEventHandler implements PlayerEventListener
{
    final PlayerService mPlayerService;
    PlayerEventHandler(PlayerService playerService)
    {
        mPlayerService = playerService;
    }
    
    @Override
    public final void onProgress(long progress)
    {
        if (mPlayerService.timerListener != null)
        {
            mPlayerService.timerListener.onProgress(progress);
        }
    }
    
    
    @Override
    public final void onPlayStateChanged(PlayStateInfo playStateInfo)
    {
        if (mPlayerService.timerListener != null)
        {
            mPlayerService.timerListener.onPlayStateChanged(playStateInfo);
        }
        // On that pause the notification's button switches to the play icon, PlayerManager is
        // marked not playing, and the disk page, pager item 1 cast to ListeningDiskFragment, stops
        // rotating if the activity exists.
        if (PlayerService.getPlayer().isPlaying())
        {
            PlayerService.getPlayer().pause();
            if (mPlayerService.notificationView != null)
            {
                mPlayerService.notification.contentView = mPlayerService.notificationView;
                mPlayerService.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_play_notification);
                mPlayerService.showNotification();
            }
            PlayerManager.getInstance().playing = false;
            if (ListeningBookActivity.getInstance() != null)
            {
                ((ListeningDiskFragment) ListeningBookActivity.getInstance().pagerAdapter.getItem(1)).stopRotation();
            }
        }
    }
}
