/*
 * Runs on the engine's handler and pushes playback progress to the view listener, rescheduling
 * itself every 1000 ms.
 */
package com.obletec.bplusc.reader.listeningbook;

final class ProgressUpdater implements Runnable
{
    final PlayerEngineImpl mPlayerEngine;
    ProgressUpdater(PlayerEngineImpl playerEngine)
    {
        mPlayerEngine = playerEngine;
    }
    
    public final void run()
    {
        // Without a view listener or chapter info nothing is reported and the loop is not
        // rescheduled, so it stays stopped until ProgressRestartTask posts it again.
        if ((mPlayerEngine.mViewListener != null) && (mPlayerEngine.mChapterInfo != null))
        {
            // Local playback reports only the position; streaming also reports downloadedBytes as
            // playback progress, signals loaded while playing or paused, and started while
            // buffering or continuing to buffer.
            if (mPlayerEngine.mViewListener != null && !mPlayerEngine.mIsStreaming && mPlayerEngine.mLocalPlayer != null)
            {
                mPlayerEngine.mViewListener.onChapterProgress((int) mPlayerEngine.mLocalPlayer.getCurrentPosition(), mPlayerEngine.mChapterInfo);
            }
            else if (mPlayerEngine.mIsStreaming && mPlayerEngine.mOnlinePlayer != null)
            {
                mPlayerEngine.mViewListener.onChapterProgress((int) mPlayerEngine.mOnlinePlayer.getPosition(), mPlayerEngine.mChapterInfo);
                mPlayerEngine.mViewListener.onPlaybackProgress((int) mPlayerEngine.mOnlinePlayer.downloadedBytes);
                if ((mPlayerEngine.mOnlinePlayer.state == PlayState.PLAYING)
                        || (mPlayerEngine.mOnlinePlayer.state == PlayState.PAUSE))
                {
                    mPlayerEngine.mViewListener.onChapterLoaded(mPlayerEngine.mChapterInfo);
                }
                if ((mPlayerEngine.mOnlinePlayer.state == PlayState.BUFFERING)
                        || (mPlayerEngine.mOnlinePlayer.state == PlayState.CONTINUE_BUFFERING))
                {
                    mPlayerEngine.mViewListener.onPlaybackStarted();
                }
            }
            
            if (mPlayerEngine.handler != null)
                mPlayerEngine.handler.postDelayed(this,
                        1000L);
        }
    }
}
