/*
 * Playback control for a chapter that is either streamed by a StreamingMediaPlayer or played
 * locally by a ChapterEventListener, with the chapter info deciding which one is used.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

public abstract interface PlayerEngine {
	void stop();
	void pause();
	void playNext();
	void play();
	void playPrevious();
	/**
	 * In PlayerEngineImpl the result is -1 when the needed player is absent, otherwise 0.
	 */
	int seekTo(int i);
	boolean isPlaying();
	void attachContext(Context context);
	void detachContext(Context context);
	void attachViewListener(PlaybackViewListener viewListener);
	void detachViewListener(PlaybackViewListener viewListener);
	void setViewListener(PlaybackViewListener viewListener);
	void setOnlinePlayer(StreamingMediaPlayer mOnlinePlayer);
	void setLocalPlayer(ChapterEventListener mLocalPlayer);
	void setChapterInfo(Track chapterInfo);
	void release();
	Track getChapterInfo();
	ChapterEventListener getLocalPlayer();
	StreamingMediaPlayer getOnlinePlayer();
}
