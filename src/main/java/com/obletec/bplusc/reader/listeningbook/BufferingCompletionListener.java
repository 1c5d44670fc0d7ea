/*
 * Handles a player reaching the end of a partly downloaded file: it marks the state PART_COMPLETE,
 * then posts a transfer via postTransfer if the download has finished, or otherwise calls
 * transferBufferToMediaPlayerDuringDownloading to rebuild the player or wait for data.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

final class BufferingCompletionListener
implements MediaPlayer.OnCompletionListener
{
	private final StreamingMediaPlayer streamingPlayer;
	
	BufferingCompletionListener(StreamingMediaPlayer streamingPlayer)
	{
		this.streamingPlayer = streamingPlayer;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mediaPlayer)
	{
		streamingPlayer.state = PlayState.PART_COMPLETE;
		if (streamingPlayer.downloadComplete)
		{
			streamingPlayer.postTransfer();
		}
		else
		{
			Logger.error("StreamingMediaPlayer", "transferBufferToMediaPlayerDuringDownloading  2");
			StreamingMediaPlayer.transferBufferToMediaPlayerDuringDownloading(streamingPlayer);
		}
}
}
