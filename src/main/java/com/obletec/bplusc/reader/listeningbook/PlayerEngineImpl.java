/*
 * Plays one chapter through either the streaming player or the local player, choosing by the
 * chapter's isOnline flag. Before play and seekTo it copies the chapter info and both players from
 * the engine PlayerManager returns, so callers change chapter or player there and then call play,
 * playNext or playPrevious. play either toggles the running player or starts the chapter afresh,
 * then restarts a one-second progress loop in which ProgressRestartTask posts ProgressUpdater on
 * the handler.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.util.Logger;

public final class PlayerEngineImpl implements PlayerEngine{
    
	/** Controls the updating of ProgressBar */
    Handler handler;
    
    Runnable progressUpdater;

    
	 ChapterEventListener  mLocalPlayer;

	 StreamingMediaPlayer mOnlinePlayer;
	 
	/**
	 * Set only in play, from the chapter's isOnline flag; isPlaying and pause pick the player from
	 * it, so before the first play they use the local player.
	 */
	boolean mIsStreaming = false;
	PlaybackViewListener mViewListener;
	Track mChapterInfo;
	/**
	 * True when the last refreshPlayerState found new chapter info; it makes play restart
	 * streaming instead of toggling.
	 */
	private boolean mIsPlayInfoChanged = false;
	private String TAG = "PlayerEngineImpl";
	public PlayerEngineImpl() {
		progressUpdater = new ProgressUpdater(this);
		handler = new Handler();
	}
	
	public void attachContext(Context mContext) {

	}

	public void attachViewListener(PlaybackViewListener viewListener) {

	}

	public void detachContext(Context mContext) {

	}

	public void detachViewListener(PlaybackViewListener viewListener) {

	}

	

	public void play() {
		
		Logger.info(TAG, "PlayerEngineImpl play");
		
		// Must run first so the checks below see the chapter and players currently held by the
		// PlayerManager engine.
		refreshPlayerState();
		
		if ( mChapterInfo != null )
		{
		    mIsStreaming = mChapterInfo.isOnline();
		}

		if (mChapterInfo != null) {
			if (mChapterInfo.isOnline()) {
				if (mOnlinePlayer != null) {
					// An online player in an active state for the same chapter is only toggled, so
					// a paused stream resumes where it was; new chapter info or any other state
					// restarts streaming from the chapter's start position.
					if ((mOnlinePlayer.state == PlayState.PLAYING
							|| mOnlinePlayer.state == PlayState.BUFFERING
							|| mOnlinePlayer.state == PlayState.PAUSE || mOnlinePlayer.state == PlayState.CONTINUE_BUFFERING)
							&& !mIsPlayInfoChanged) {
						mOnlinePlayer.togglePlayPause();
						if (mViewListener!=null) {
							mViewListener.onPlayPauseToggled();
						}
					} else {
						if (mOnlinePlayer != null) {
							mOnlinePlayer.reset();
						}
						if(mLocalPlayer != null)
						{
						    mLocalPlayer.stop();
						}
						Logger.error(TAG, "play url online ="+mChapterInfo.getOnlineUrl());
						mOnlinePlayer.startStreaming(mChapterInfo.getOnlineUrl(), mChapterInfo.getStartPosition(), mChapterInfo);
						if (mViewListener != null) {
							mViewListener.onChapterPlaying(mChapterInfo);
							updateNowPlaying();
						}
					}
				}

			} else {
				 
				if (mLocalPlayer != null) {
					// A prepared local player is toggled between pause and resume; otherwise the
					// file starts at the chapter's start position and its duration is copied into
					// both this and the PlayerManager engine's chapter info.
					if (mLocalPlayer.isPrepared()) {
						if (mLocalPlayer.isPlaying()) {
							mLocalPlayer.pause();
						} else {
							mLocalPlayer.resume();
						}
						if (mViewListener!=null) {
							mViewListener.onPlayPauseToggled();
						}
					} else {
						if (mOnlinePlayer != null) {
							mOnlinePlayer.reset();
						}
						if(mLocalPlayer != null)
						{
						    mLocalPlayer.stop();
						}
						Logger.error(TAG, "play url local ="+mChapterInfo.getLocalPath());
					    mLocalPlayer.start(mChapterInfo.getLocalPath(), mChapterInfo.getStartPosition());
						
						Logger.error("devlog", "!235232!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+mLocalPlayer.getDuration());
						
						mChapterInfo.setDuration(mLocalPlayer.getDuration());
						if (PlayerManager.getInstance().getPlayerEngine().getChapterInfo() != null)
						    PlayerManager.getInstance().getPlayerEngine().getChapterInfo().setDuration(mLocalPlayer.getDuration());
						mChapterInfo.setDuration(mLocalPlayer.getDuration());
						if (mViewListener != null) {
							mViewListener.onChapterPlaying(mChapterInfo);
							updateNowPlaying();
						}
					}
				}
			}
		}

		// Runs on a new thread; ProgressRestartTask removes any pending update and posts one a
		// second later, so repeated play calls leave a single progress loop.
		new Thread(new ProgressRestartTask(this)).start();
	}
	
	/**
	 * Sets auto-play to false when the playing content id equals the manager's display text and to
	 * true otherwise, then stores the content id as the display text. With no chapter info and no
	 * display text both sides are the string "null", so auto-play becomes false.
	 */
	private void updateNowPlaying() {
		String playText = "null";
		String nowdisplaytext = "null";
		if (mChapterInfo != null) {
			playText = mChapterInfo.getContentId();
		}
		if ( ListeningBookManager.getInstance()!=null && ListeningBookManager.getInstance().getDisplayText()!=null) {
			nowdisplaytext = ListeningBookManager.getInstance().getDisplayText();
		}

		if ( ListeningBookManager.getInstance()!=null ) {
			if (playText.equals(nowdisplaytext))
				ListeningBookManager.getInstance().setAutoPlay(false);
			else
				ListeningBookManager.getInstance().setAutoPlay(true);

			ListeningBookManager.getInstance().setDisplayText(playText);
		}
		
	}

	public boolean isPlaying(){
	    
		if(mIsStreaming)
        {
            if(mOnlinePlayer != null)
            {
                return mOnlinePlayer.isPlaying();
            }
        }
        else
        {
            if(mLocalPlayer != null)
            {
                return mLocalPlayer.isPlaying();
            }
        }
		
		return false;
	}

	public void stop() {

		Logger.info(TAG, "PlayerEngineImpl stop");
		
		if (progressUpdater != null) {
			handler.removeCallbacks(progressUpdater);
		}
		
		if (mOnlinePlayer != null) {
			mOnlinePlayer.reset();
		}
		// Clearing the field before calling setOnlinePlayer(null) on the PlayerManager engine
		// means that, when that engine is this object, the setter finds no player and does no
		// release; the same holds for the local player below.
		mOnlinePlayer = null;
		PlayerManager.getInstance().getPlayerEngine().setOnlinePlayer(mOnlinePlayer);
		
		if(mLocalPlayer != null)
		{
		    mLocalPlayer.stop();
		}
		
		mLocalPlayer = null;
		PlayerManager.getInstance().getPlayerEngine().setLocalPlayer(mLocalPlayer);
		if (mViewListener != null) {
			mViewListener.onPlaybackStopped();
		}
	}

	public void cancelProgressUpdates() {
	    
		if (handler != null && progressUpdater != null) {
			handler.removeCallbacks(progressUpdater);
		}
	}

	
	public void pause() {

		Logger.info(TAG, "PlayerEngineImpl pause");
		
		if(mIsStreaming)
		{
		    if(mOnlinePlayer != null)
		    {
		        mOnlinePlayer.pause();
		    }
		}
		else
		{
	        if(mLocalPlayer != null)
	        {
	            mLocalPlayer.pause();
	        }
		}

		// The view listener is told playback paused even when no player exists.
		if (mViewListener != null) {
			mViewListener.onPlaybackPaused();
		}
	}

	/**
	 * Neither method moves to another chapter itself; play picks up whatever chapter info the
	 * PlayerManager engine now holds.
	 */
	public void playNext() {
		Logger.info(TAG, "PlayerEngineImpl next");
		play();
	}

	

	public void playPrevious() {

		Logger.info(TAG, "PlayerEngineImpl prev");
		play();
	}

	public void setViewListener(PlaybackViewListener viewListener) {
		mViewListener = viewListener;
	}

	public int seekTo(int whereto) {

		refreshPlayerState();
		// The online branch is taken only for non-null online chapter info; anything else,
		// including null chapter info, seeks the local player.
		if (mChapterInfo != null && mChapterInfo.isOnline()) {
			if (mOnlinePlayer == null) {
				return -1;
			}

			if (mOnlinePlayer != null) {
				mOnlinePlayer.seekTo(whereto);
				mViewListener.onChapterProgress((int) mOnlinePlayer.getPosition(), mChapterInfo);
			}
		} else {
			if (mLocalPlayer == null) {
				return -1;
			}

			if (mLocalPlayer != null)
            {
                mLocalPlayer.seekTo(whereto);

                if(mChapterInfo != null)
                {
                    mViewListener.onChapterProgress((int) mLocalPlayer.getCurrentPosition(), mChapterInfo);
                }
            }
		}

		return 0;
	}

	public void setChapterInfo(Track chapterInfo) {
		Logger.error(TAG, "playerEngineImpl chapterinforsp changed");
        mChapterInfo = chapterInfo;
	}

	public Track getChapterInfo() {
		return mChapterInfo;
	}

	public ChapterEventListener getLocalPlayer() {
		return mLocalPlayer;
	}

	public void setLocalPlayer(ChapterEventListener localPlayer) {
	    // Passing null stops and releases the current local player; passing another player
	    // replaces it without stopping the old one.
	    if ( localPlayer == null && mLocalPlayer != null)
	    {
		mLocalPlayer.stop();
                mLocalPlayer.release();
		mLocalPlayer = null;
	    }
	    
		mLocalPlayer = localPlayer;
	}

	public void release() {

	}
	private void refreshPlayerState() {
		if (PlayerManager.getInstance().getPlayerEngine().getChapterInfo() != mChapterInfo) {
			Logger.error(TAG, "playerEngineImpl playinfochanged");
			mIsPlayInfoChanged = true;
			mChapterInfo = PlayerManager.getInstance().getPlayerEngine().getChapterInfo();
		} else {
			mIsPlayInfoChanged = false;
		}
		if (PlayerManager.getInstance().getPlayerEngine().getLocalPlayer() != mLocalPlayer) {
			Logger.error(TAG, "playerEngineImpl mMultiPlayerchanged");
			mLocalPlayer = PlayerManager.getInstance().getPlayerEngine().getLocalPlayer();
		}
		if (PlayerManager.getInstance().getPlayerEngine().getOnlinePlayer() != mOnlinePlayer) {
	        Logger.error(TAG, "playerEngineImpl mOnLineStreamMediaPlayerchanged");
	        mOnlinePlayer = PlayerManager.getInstance().getPlayerEngine().getOnlinePlayer();
	    }
	}

	public void setOnlinePlayer(StreamingMediaPlayer onlinePlayer) {
	    Logger.error(TAG, "setOnlineMultiPlayer");
	    // Passing null resets and releases the current stream; a non-null player replaces it
	    // without resetting the old one.
	    if (onlinePlayer == null && mOnlinePlayer != null)
	    {
	        mOnlinePlayer.reset();
	        mOnlinePlayer.release();
	        mOnlinePlayer = null;
	    }
	    
        mOnlinePlayer = onlinePlayer;
    }

    public StreamingMediaPlayer getOnlinePlayer() {
        return mOnlinePlayer;
    }

}
