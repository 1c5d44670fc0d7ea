/*
 * Finishes a transfer set up by transferBufferToMediaPlayerDuringDownloading: once the rebuilt
 * player reports prepared it starts playback and marks PLAYING, then closes any file stream still
 * open.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

import java.io.IOException;

final class TransferPreparedListener
implements MediaPlayer.OnPreparedListener
{
	private final StreamingMediaPlayer streamingPlayer;

	TransferPreparedListener(StreamingMediaPlayer streamingPlayer)
	{
		this.streamingPlayer = streamingPlayer;
	}

	@Override
	public final void onPrepared(MediaPlayer mp)
	{
		Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. preparedListenerForTransfer...");

		if (streamingPlayer.mediaPlayer != null)
		{
			streamingPlayer.state = PlayState.PLAYING;
			streamingPlayer.mediaPlayer.start();
			// Zeroed because the new player was already seeked to curPosition; a leftover value
			// would skew the bytes-ahead check in notifyDownloadedBytes.
			streamingPlayer.curPosition = 0;
		}
		else{
			Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. mMediaPlayer is null, should not come here!!!");
		}

		if (streamingPlayer.fileStream != null)
		{
			try
			{
				streamingPlayer.fileStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			streamingPlayer.fileStream = null;
		}
}
}
