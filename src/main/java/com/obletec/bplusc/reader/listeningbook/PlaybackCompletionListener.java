/*
 * Handles the end of a player built from the fully downloaded file: it marks playback finished,
 * stops and releases the player, and broadcasts a completion action whose name depends on whether
 * ListeningBookActivity currently has an instance.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

final class PlaybackCompletionListener
implements MediaPlayer.OnCompletionListener
{
	private final StreamingMediaPlayer streamingPlayer;

	PlaybackCompletionListener(StreamingMediaPlayer streamingPlayer)
	{
		this.streamingPlayer = streamingPlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		streamingPlayer.state = PlayState.UNINITIALIZED;
		streamingPlayer.finished = true;
		if (streamingPlayer.mediaPlayer != null)
		{
			streamingPlayer.mediaPlayer.stop();
			streamingPlayer.mediaPlayer.release();
			// Nulling the field makes getPosition fall back to seekPosition.
			streamingPlayer.mediaPlayer = null;
		}

		if (ListeningBookActivity.getInstance() != null){
			streamingPlayer.sendAction("com.briremex.client.listeningbook.palyedcomplete");
		}
		else{
			streamingPlayer.sendAction("com.briremex.client.listeningbook.servicepalyedcomplete");
		}
}
}
