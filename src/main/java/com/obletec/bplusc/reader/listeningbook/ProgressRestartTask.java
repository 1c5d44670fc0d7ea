/*
 * Restarts the engine's one-second progress loop: removing the pending updater before posting it
 * again keeps a single loop even when play runs several times.
 */
package com.obletec.bplusc.reader.listeningbook;

final class ProgressRestartTask implements Runnable
{
    final PlayerEngineImpl mPlayerEngine;
    ProgressRestartTask(PlayerEngineImpl playerEngine)
    {
        mPlayerEngine = playerEngine;
    }
    
    @Override
    public final void run()
    {
        if ((mPlayerEngine.handler != null) && (mPlayerEngine.progressUpdater != null))
        {
            mPlayerEngine.handler.removeCallbacks(mPlayerEngine.progressUpdater);
            mPlayerEngine.handler.postDelayed(mPlayerEngine.progressUpdater,
                    1000L);

        }
    }
}
