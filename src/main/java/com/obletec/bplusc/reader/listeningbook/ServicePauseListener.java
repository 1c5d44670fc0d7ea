/*
 * Service callback that pauses the PlayerService player only if it is playing, leaving a stopped
 * player alone.
 */
package com.obletec.bplusc.reader.listeningbook;

final class ServicePauseListener implements ServiceCallback
{

    final PlayerService mPlayerService;

    ServicePauseListener(PlayerService playerService)
    {
        mPlayerService = playerService;
    }

    @Override
    public final void pauseIfPlaying()
    {
        if (PlayerService.getPlayer().isPlaying())
        {
            PlayerService.getPlayer().pause();
        }
    }
}
