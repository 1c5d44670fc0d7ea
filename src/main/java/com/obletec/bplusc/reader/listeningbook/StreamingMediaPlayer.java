/*
 * Plays an audio track while it downloads: StreamDownloadHelper writes it to a local file and
 * calls back notifyDownloadedBytes, setTotalSize, onDownloadComplete and reportException, while
 * MediaPlayer instances are rebuilt from the growing file. The state field drives the cycle:
 * BUFFERING until 40960 bytes arrive, then PLAYING, PART_COMPLETE when a player hits the end of
 * its loaded data, and CONTINUE_BUFFERING while waiting for more. offset is the track position
 * where the file begins, so absolute position is offset plus player position. The listener classes
 * and EventHandler share these package-private fields, and seeks outside the downloaded range
 * restart the download.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class StreamingMediaPlayer
{
  Context context;
  private final String tag="StreamingMediaPlayer";
  private final String tagPrefix="StreamingMediaPlayer.";
  /**
   * Bytes in the current download file, counted from offset rather than from the track start;
   * startStreaming and reset zero it.
   */
  public long downloadedBytes;
  protected boolean finished;
  FileInputStream fileStream;
  String sourceUrl;
  Track audioSource;
  /**
   * One-shot flag set by restartFrom: the next startMediaPlayer skips its seek and clears the
   * flag.
   */
  boolean skipSeek=false;
  protected Handler handler = new Handler();
  EventHandler eventHandler;
  StreamDownloadHelper fileBuffer;
  protected MediaPlayer mediaPlayer;
  MediaPlayer tempPlayer;
  /**
   * Holds the player createPlayer is building, so its catch blocks and the null check after them
   * share it.
   */
  private MediaPlayer newPlayer; 
  private boolean ready = false;
  /**
   * Player position relative to the file start, in the same units as offset; captured before a
   * transfer and zeroed once a new player starts.
   */
  int curPosition = 0;
  protected Runnable progressRunnable;
  private long totalSize;
  /**
   * Track length in player position units, derived in setTotalSize as totalSize divided by
   * PlayerConstants.bytesPerUnit and truncated.
   */
  public long duration;
  /**
   * -1 means unset: the next startStreaming adopts its offset argument, and later calls keep the
   * existing one.
   */
  long offset = -1;
  /**
   * Absolute position the last startStreaming asked for; startMediaPlayer seeks to requestedOffset
   * minus offset within the file.
   */
  long requestedOffset=0;
  /**
   * Last seek target; getPosition reports it while there is no player.
   */
  private long seekPosition=0;
  int seekCount = 0;
  public PlayState state=PlayState.UNINITIALIZED;
  boolean downloadComplete=false ;
  boolean networkConnected=true;
  private int bitrate=32;
  /**
   * Multiplier for the 4000-byte margin in transferBufferToMediaPlayerDuringDownloading, set from
   * the track bitrate.
   */
  int bufferScale = 1;
  /**
   * When true, the download callbacks return without acting.
   */
  private boolean interrupted = false;
  public boolean active = false;
  MediaPlayer.OnCompletionListener bufferingCompletionListener;
  MediaPlayer.OnCompletionListener playbackCompletionListener;
  MediaPlayer.OnPreparedListener transferPreparedListener;
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnErrorListener errorListener;
  
  public StreamingMediaPlayer(Context context)
  {
    // Listeners are built once and reused for every MediaPlayer created later; release nulls all
    // but transferPreparedListener.
    this.bufferingCompletionListener = new BufferingCompletionListener(this);
    this.playbackCompletionListener = new PlaybackCompletionListener(this);
    this.transferPreparedListener = new TransferPreparedListener(this);
    this.preparedListener = new PreparedListener(this);
    this.errorListener = new ErrorListener(this);
    this.context = context;
    this.eventHandler = new EventHandler(this);

    // If the directory already exists, a leftover downloadingMedia.dat in it is deleted; a freshly
    // created directory has nothing to delete.
    String booksDir = context.getApplicationContext().getFilesDir().getAbsolutePath() + "com.briremex.client/Books/";
    File localFile = new File(booksDir);
    if (!localFile.exists())
    {
      localFile.mkdirs();
    }
    else
    {
      localFile = new File(booksDir, "downloadingMedia.dat");
      if (localFile.exists())
        localFile.delete();
    }

    this.fileBuffer = StreamDownloadHelper.getInstance(this);
  }

  /**
   * Static accessors let other classes in the package change these fields.
   */
  static void clearFileStream(StreamingMediaPlayer streamingPlayer)
  {
    streamingPlayer.fileStream = null;
  }

  static void resetCurPosition(StreamingMediaPlayer streamingPlayer)
  {
    streamingPlayer.curPosition = 0;
  }

  /**
   * With the network marked down, the next transferBufferToMediaPlayerDuringDownloading that runs
   * out of data restarts streaming instead of waiting.
   */
  static void setNetworkDisconnected(StreamingMediaPlayer streamingPlayer)
  {
    streamingPlayer.networkConnected = false;
  }

  /**
   * Starts a new download of url and prepares this object to begin playback once enough data has
   * arrived.
   */
  public final void startStreaming(String url, long startOffset, Track track)
  {
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer..startStreaming(), enter offset = " + String.valueOf(startOffset));
    if (this.offset == -1)
      this.offset = startOffset;
    // Covers a startOffset below -1 adopted above, and -1 passed while offset was unset; both
    // become 0.
    if (this.offset < 0)
    {
      Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer..startStreaming(), mOffset: " + this.offset + " <0,!!!!!");
      this.offset = 0;
    }
    // Example: offset already 3000 and startOffset 5000 give requestedOffset 5000 while offset
    // stays 3000; a startOffset of -1 gives requestedOffset 0.
    long curPosition = startOffset == -1 ? 0L : startOffset;
    this.requestedOffset = curPosition;
    this.sourceUrl = url;
    bitrate = track.getBitrate();
    // Bitrate 32 or -1 gives scale 1, 64 gives 2 and 128 gives 4; any other value keeps the
    // previous scale.
    if (bitrate == -1)
      bufferScale = 1;
    else if (bitrate == 32)
      bufferScale = 1;
    else if (bitrate == 64)
      bufferScale = 2;
    else if (bitrate == 128)
      bufferScale = 4;
    
    // Counters are cleared before startDownload so progress for the new download starts from zero;
    // BUFFERING is set afterwards so notifyDownloadedBytes waits for the 40960-byte threshold.
    state = PlayState.UNINITIALIZED;
    this.downloadComplete = false;
    this.downloadedBytes = 0;
    this.curPosition = 0;
    this.networkConnected = true;
    this.audioSource = track;
    this.fileBuffer.startDownload(sourceUrl, this.requestedOffset);
    state = PlayState.BUFFERING;
  }

  /**
   * Stops the download and deletes its file, leaving the player and state untouched.
   */
  final void resetBuffer()
  {
    this.fileBuffer.stopDownload();
    this.fileBuffer.deleteDownloadFile();
  }

  public final void release()
  {
    // reset runs before handler is nulled because it calls handler.removeCallbacks and stops the
    // player.
    resetBuffer();
    reset();
    this.mediaPlayer = null;
    this.tempPlayer = null;
    this.handler = null;
    if (this.fileBuffer != null)
      this.fileBuffer.release();

    this.preparedListener = null;
    this.playbackCompletionListener = null;
    this.bufferingCompletionListener = null;
    this.errorListener = null;
    this.progressRunnable = null;
    this.eventHandler = null;
  }
  
  /**
   * Routes download error codes to eventHandler as messages, with code 2 handled as a network
   * loss.
   */
  public final void reportException(int code)
  {
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer..reportException,type: " + code);
    if (interrupted)
    {
      Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. has interruptted, return");
      return;
    }
    int i = code;
    // download errors while something is playing or not buffering are treated as a disconnect
    if (((i == 1) || (i == 8) || (i == 6)) 
      && ((this.mediaPlayer != null) || ((state != PlayState.BUFFERING) && (state != PlayState.CONTINUE_BUFFERING))))
		i = 2;
    
    // Example: code 6 arriving in PLAYING with a player becomes 2, clears networkConnected and is
    // only logged; playback goes on from the downloaded data until
    // transferBufferToMediaPlayerDuringDownloading runs out and restarts streaming.
    if (i==2)
    {
      networkConnected = false;
      if (this.mediaPlayer == null)
      {
        Logger.debug(tag, "reConnect(), mMediaPlayer == null");
        if (this.eventHandler != null){
        	// With no player, the buffering states post message 2 and UNINITIALIZED posts message
        	// 1; other states post nothing.
        	if ((state == PlayState.BUFFERING) || (state == PlayState.CONTINUE_BUFFERING))
				this.eventHandler.sendEmptyMessage(2);
			else if (state == PlayState.UNINITIALIZED)
				this.eventHandler.sendEmptyMessage(1);
        }
      }
      else
      {
        Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. disconnected, now playing, paused");
      }
    }
    else if (this.eventHandler != null)
    {
      // Any other code passes through as a message with the same number.
      this.eventHandler.sendEmptyMessage(i);
    }
  }
  
  public final void setTotalSize(long size)
  {
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer., total size:" + size);
    if (interrupted){
      Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. has interruptted, return");
      return;
    }
    
    state = PlayState.BUFFERING;
    this.totalSize = size;
    // The cast truncates duration to a whole number; seekTo and getPosition both measure against
    // it.
    this.duration = (long)(totalSize / PlayerConstants.bytesPerUnit);
    Logger.error("StreamingMediaPlayer","StreamingMediaPlayer. total time: " + this.duration);
  }

  public final void setNetworkState(boolean state)
  {
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer..setNetworkState, enter, state: " + state);
    this.networkConnected = state;
  }
  
  public final void notifyDownloadedBytes(long downloadedBytes)
  {
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer..notifyDownloadedBytes, bytes: " + downloadedBytes);
    if (interrupted)
    {
      Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. has interruptted, return");
      return;
    }
    
    this.downloadedBytes = downloadedBytes;
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. mMediaState: " +state);
    
    
    if (state == PlayState.BUFFERING)
    {
      // start playing once enough data has been buffered
      if (downloadedBytes >= 40960L)
      {
        // The state changes before the post so later notifications no longer match BUFFERING and
        // do not post a second DownloadCompleteRunnable.
        state = PlayState.PLAYING;
        if (handler != null)
          handler.post(new DownloadCompleteRunnable(this));
      }
    }
    else if (state == PlayState.CONTINUE_BUFFERING)
    {
      // Both sides count from the file start. Example: a curPosition worth 100000 bytes with
      // downloadedBytes 150000 leaves 50000 ahead, which passes the 40960 threshold.
      long bytesAhead = downloadedBytes - (long)(curPosition * PlayerConstants.bytesPerUnit);
      if (bytesAhead >= 40960L)
      {
        // Leaving CONTINUE_BUFFERING first keeps the ResumeRunnable from being posted twice.
        state = PlayState.UNINITIALIZED;
        if (this.handler != null)
          this.handler.post(new ResumeRunnable(this));
      }
    }
  }
  
  public final void onDownloadComplete()
  {
    Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer., download complete...");
    if (interrupted){
      Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. has interruptted, return");
      return;
    }
    // In BUFFERING no player has been made yet, so StartPlayRunnable is posted; in
    // CONTINUE_BUFFERING playback is stalled for data, so a transfer is posted. In other states
    // only the flag is set, which BufferingCompletionListener reads when the running player
    // reaches its end.
    downloadComplete = true;
    if (state == PlayState.BUFFERING)
    {
    	if (this.handler != null)
    		handler.post(new StartPlayRunnable(this));
    }
    else if (state == PlayState.CONTINUE_BUFFERING)
    {
    	postTransfer();
    }
  }

  public final Context getContext()
  {
    return this.context;
  }
  
  public final long getOffset()
  {
    return this.offset;
  }

  /**
   * Builds the first player over the partial file, placed at requestedOffset.
   */
  static void startMediaPlayer(StreamingMediaPlayer streamingPlayer)
  {
    try
    {
      // createPlayer prepares synchronously and returns null after a failure, having already
      // restarted streaming, so the setup below is skipped.
      streamingPlayer.mediaPlayer = streamingPlayer.createPlayer(streamingPlayer.fileBuffer.getDownloadedFile());
      if (streamingPlayer.mediaPlayer != null)
      {
        // Example: requestedOffset 5000 and offset 3000 seek to 2000 in the file. After
        // restartFrom the file already begins at the target, so the seek is skipped once and the
        // flag cleared.
        if (!streamingPlayer.skipSeek)
          streamingPlayer.mediaPlayer.seekTo((int) streamingPlayer.requestedOffset - (int) streamingPlayer.offset);
        else
          streamingPlayer.skipSeek = false;
        streamingPlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        streamingPlayer.mediaPlayer.setOnErrorListener(streamingPlayer.errorListener);
        streamingPlayer.mediaPlayer.setWakeMode(streamingPlayer.context, PowerManager.PARTIAL_WAKE_LOCK);
        streamingPlayer.mediaPlayer.setOnPreparedListener(streamingPlayer.preparedListener);
        Logger.error("StreamingMediaPlayer", "completeListenerDuringPlaying 1");
        // The file is still growing, so completion goes to bufferingCompletionListener rather than
        // playbackCompletionListener.
        streamingPlayer.mediaPlayer.setOnCompletionListener(streamingPlayer.bufferingCompletionListener);
      }
    }
    catch (Exception e)
    {
      Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer.startMediaPlayer(),exception: e= " + e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Runs when a player reaches the end of a partial file and decides whether enough new data
   * exists to rebuild the player at the same place.
   */
  static void transferBufferToMediaPlayerDuringDownloading(StreamingMediaPlayer streamingPlayer)
  {
    try
    {
      if (streamingPlayer.mediaPlayer != null)
      {
        // curPosition is read before any release so a new player can resume where the old one
        // stopped; with no player the last saved value is used.
        streamingPlayer.curPosition = streamingPlayer.mediaPlayer.getCurrentPosition();
        Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer. curPosition: " + streamingPlayer.curPosition);
      }

      long playedBytes = (long)(streamingPlayer.curPosition * PlayerConstants.bytesPerUnit);
      Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer. current download bytes:" + streamingPlayer.downloadedBytes);
      Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer. lastRangeBytes:" + playedBytes);

      // Too little new data means the download is at most bufferScale*4000 bytes past the played
      // point. Example: playedBytes 100000 and bufferScale 2 need more than 108000 downloaded
      // bytes to transfer.
      if (streamingPlayer.downloadedBytes <= playedBytes + streamingPlayer.bufferScale * 4000)
      {
        if (!streamingPlayer.networkConnected)
        {
          Logger.debug("StreamingMediaPlayer","StreamingMediaPlayer. network disconnected");
          // resumePosition is absolute; because offset is already set, startStreaming keeps it and
          // stores resumePosition as requestedOffset.
          long resumePosition = streamingPlayer.offset + streamingPlayer.curPosition;
          Logger.debug("StreamingMediaPlayer", "doReconnect: " + resumePosition);
          if (streamingPlayer.mediaPlayer != null)
          {
            streamingPlayer.mediaPlayer.release();
            streamingPlayer.mediaPlayer = null;
          }
          streamingPlayer.startStreaming(streamingPlayer.sourceUrl, resumePosition, streamingPlayer.audioSource);
          streamingPlayer.curPosition = 0;
        }
        else
        {
          // notifyDownloadedBytes resumes playback once 40960 bytes lie ahead of curPosition.
          streamingPlayer.state = PlayState.CONTINUE_BUFFERING;
          Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer. set to continue buffering state");
        }
        Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer..transferBufferToMediaPlayerDuringDownloading");
      }
      else
      {
        Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer. can transfer file");
        // The new player reads the larger file and seeks back to curPosition;
        // TransferPreparedListener starts it and zeroes curPosition.
        streamingPlayer.state = PlayState.UNINITIALIZED;
        if (streamingPlayer.mediaPlayer != null)
        {
          streamingPlayer.mediaPlayer.release();
          streamingPlayer.mediaPlayer = null;
          streamingPlayer.mediaPlayer = streamingPlayer.createPlayer(streamingPlayer.fileBuffer.getDownloadedFile());
          Logger.debug("StreamingMediaPlayer", "----------------current size:" + streamingPlayer.fileBuffer.getDownloadedFile().length());
          streamingPlayer.mediaPlayer.seekTo(streamingPlayer.curPosition);
          streamingPlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          streamingPlayer.mediaPlayer.setWakeMode(streamingPlayer.context, PowerManager.PARTIAL_WAKE_LOCK);
          streamingPlayer.mediaPlayer.setOnPreparedListener(streamingPlayer.transferPreparedListener);
          Logger.error("StreamingMediaPlayer", "completeListenerDuringPlaying 3");
          streamingPlayer.mediaPlayer.setOnCompletionListener(streamingPlayer.bufferingCompletionListener);
        }
        else
        {
          // With no player there is nothing to rebuild, so the state returns to BUFFERING, where
          // notifyDownloadedBytes and onDownloadComplete act on it.
          streamingPlayer.state = PlayState.BUFFERING;
          Logger.error("StreamingMediaPlayer", "qxc!!!!!!");
          Logger.debug("StreamingMediaPlayer", "StreamingMediaPlayer..transferBufferToMediaPlayerDuringDownloading, should not come here");
        }
      }
    }
    catch (Exception localException)
    {
      Logger.logException("StreamingMediaPlayer","Error updating to newly loaded content.", localException);
    }
  }

  /**
   * Broadcasts an intent carrying only the action; nothing is sent when context is null.
   */
  public final void sendAction(String action)
  {
    Intent localIntent = new Intent(action);
    if (this.context != null)
      this.context.sendBroadcast(localIntent);
  }

  static void transferBufferToMediaPlayerAfterDownloadComplete(StreamingMediaPlayer streamingPlayer)
  {
    try
    {
      MediaPlayer newMediaPlayer = streamingPlayer.createPlayer(streamingPlayer.fileBuffer.getDownloadedFile());
      if (newMediaPlayer != null)
      {
        // The old player's duration is the end of the data it loaded, which is where it stopped,
        // so the player over the full file resumes there; it must be read before the old player is
        // released. With no old player it starts at 0.
        newMediaPlayer.seekTo(streamingPlayer.mediaPlayer != null ? streamingPlayer.mediaPlayer.getDuration() : 0);
        if (streamingPlayer.mediaPlayer != null)
          streamingPlayer.mediaPlayer.release();
        streamingPlayer.mediaPlayer = null;
        streamingPlayer.mediaPlayer = newMediaPlayer;
        streamingPlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        streamingPlayer.mediaPlayer.setOnErrorListener(streamingPlayer.errorListener);
        streamingPlayer.mediaPlayer.setWakeMode(streamingPlayer.context, PowerManager.PARTIAL_WAKE_LOCK);
        streamingPlayer.mediaPlayer.setOnPreparedListener(streamingPlayer.preparedListener);
        // The file is complete, so the next completion ends playback through
        // playbackCompletionListener.
        streamingPlayer.mediaPlayer.setOnCompletionListener(streamingPlayer.playbackCompletionListener);
      }
    }
    catch (Exception e)
    {
      Logger.error("StreamingMediaPlayer", "StreamingMediaPlayer. Error updating to newly loaded content." + e.toString());
    }
  }

  /**
   * Gives package classes the private createPlayer, including its restart on failure.
   */
  static MediaPlayer createPlayerFor(StreamingMediaPlayer streamingPlayer, File file)
  {
    return streamingPlayer.createPlayer(file);
  }
  
  /**
   * Builds and synchronously prepares a player over file, returning null on failure after
   * restarting streaming from requestedOffset. A null file yields a player with no data source and
   * no restart.
   */
  private MediaPlayer createPlayer(File file)
  {
	  newPlayer = new MediaPlayer();
	  try
	  {
		try
		{
			if (file != null)
			{
				fileStream = new FileInputStream(file);
				newPlayer.setDataSource(fileStream.getFD());
				newPlayer.prepare();
			}
		}
		catch (IOException localIOException)
		{
			// Each failure posts message 5, then releases and nulls newPlayer so the check below
			// restarts streaming.
			localIOException.printStackTrace();
			Logger.error(this.tag, "StreamingMediaPlayer. IOException.....");
			if (this.eventHandler != null)
				this.eventHandler.sendEmptyMessage(5);
			this.newPlayer.release();
			newPlayer = null;
		}
		catch (IllegalArgumentException localIllegalArgumentException)
		{
			Logger.error(this.tag, "StreamingMediaPlayer. IllegalArgumentException");
			if (this.eventHandler != null)
				this.eventHandler.sendEmptyMessage(5);
			this.newPlayer.release();
			newPlayer = null;
		}
		catch (RuntimeException localRuntimeException)
		{
			Logger.error(this.tag, "StreamingMediaPlayer. RuntimeException");
			if (this.eventHandler != null)
				this.eventHandler.sendEmptyMessage(5);
			this.newPlayer.release();
			newPlayer = null;
		}
	}
	finally {
		Logger.error(this.tag, "StreamingMediaPlayer. finally...///..//");
		// The stream is closed whether prepare returned or failed.
		if (fileStream != null)
		{
			try
			{
				fileStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Logger.error(this.tag, "StreamingMediaPlayer. close file failed");
			}
			fileStream = null;
		}
	}
	
	// the player could not be created from the file, start streaming again
	if (newPlayer == null)
	{
		// Order: stop the download, drop the current player, cancel any pending transfer, then
		// stream again from the last requested position; startStreaming leaves the state
		// BUFFERING.
		fileBuffer.stopDownload();
		if (this.mediaPlayer != null)
		{
			mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		state = PlayState.UNINITIALIZED;
		handler.removeCallbacks(this.progressRunnable);
		startStreaming(this.sourceUrl, this.requestedOffset, this.audioSource);
	}
    
    return newPlayer;
  }
  
  final void postTransfer()
  {
    // Kept in progressRunnable so reset and createPlayer can cancel it with removeCallbacks.
    progressRunnable = new TransferRunnable(this);
    if (handler != null)
      this.handler.post(progressRunnable);
  }

  /**
   * Discards the current download and starts a new one whose file begins at position.
   */
  final void restartFrom(long position)
  {
    // Setting offset here makes startStreaming, seeing it is not -1, keep it. Example:
    // restartFrom(150000) makes getPosition report 150000 plus the player position.
    skipSeek=true;
    offset = position;
    requestedOffset = position;
    fileBuffer.stopDownload();
    fileBuffer.deleteDownloadFile();
    if (mediaPlayer != null)
    {
    	mediaPlayer.stop();
    	mediaPlayer.release();
    	mediaPlayer = null;
    }
    state = PlayState.UNINITIALIZED;
    Logger.warn(tag, " need starting new download ");
    startStreaming(sourceUrl, offset, audioSource);
  }

  /**
   * Moves playback to a fraction of duration, choosing a restart, a seek in the current player, or
   * a rebuilt player by comparing byte positions from the track start.
   */
  protected final void seekTo(int seekToNumber)
  {
	  Logger.debug(tag, "StreamingMediaPlayer. seekTo() enter");
	  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter progress="+seekToNumber);
	  
	  Logger.error("qxc","mSeekToNumber!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+this.seekPosition);
	  
	  // seekToNumber is in thousandths of duration. Example: duration 600000 and seekToNumber
	  // 250 give 150000. The multiplication comes first so the division does not truncate to 0.
	  long seekToPos=duration*seekToNumber/1000;

	  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter seekToPos="+seekToPos);
	  // The comparisons below are all in bytes from the track start, converted with
	  // PlayerConstants.bytesPerUnit.
	  long seekToPosBytes = (long)(seekToPos * PlayerConstants.bytesPerUnit);
	  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter seekToPosBytes="+seekToPosBytes);
	  // Stored so getPosition returns the target while no player exists.
	  seekPosition = seekToPos;
	  
	  long playerPos = 0;
	  if (mediaPlayer != null)
	  {
		  // The player's duration is the end of the data it loaded, so lastPosBytes marks how far
		  // the current player can seek.
		  playerPos = mediaPlayer.getDuration();
		  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter playerPos="+playerPos);
	  }
	  long lastPosBytes = (long)((playerPos + offset) * PlayerConstants.bytesPerUnit);
	  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter currentPlayPosBytes="+lastPosBytes);
	  
	  // downloadPosBytes is the end of the download and offsetBytes its start, both in track
	  // bytes.
	  long downloadPosBytes = downloadedBytes + (long)(offset * PlayerConstants.bytesPerUnit);
	  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter currentDownloadPosBytes="+downloadPosBytes);
	  
	  long offsetBytes = (long)(offset * PlayerConstants.bytesPerUnit);
	  Logger.error(tag, "StreamingMediaPlayer. seekTo() enter offsetBytes="+offsetBytes);
	  
	  // A target before the file start or at or past its end cannot be played from this file: with
	  // network the download restarts at the target, otherwise message 7 is posted.
	  if ((seekToPosBytes >= downloadPosBytes) || (seekToPosBytes < offsetBytes))
	    {
		  	Logger.debug(tag, "StreamingMediaPlayer. seek to unbuffered range ");
		  	if (this.networkConnected)
		  		restartFrom(seekToPos);
		  	else
		  		this.eventHandler.sendEmptyMessage(7);
	    }
	    else if (seekToPosBytes < lastPosBytes)
	    {
	    	// With no player, playerPos is 0 and lastPosBytes equals offsetBytes, which this
	    	// branch cannot be below, so mediaPlayer is non-null here; the target is made relative
	    	// to the file start.
	    	Logger.debug(tag, "StreamingMediaPlayer. seek to  loaded range ");
	    	mediaPlayer.seekTo((int)(seekToPos - offset));
	    }
	    else
	    {
	    	
	    	// The target is downloaded but past what the current player loaded, so a new player
	    	// over the larger file is seeked there. Example: offset 0, player loaded 100000,
	    	// target 150000 inside the download.
	    	Logger.debug(tag, "StreamingMediaPlayer. seek to  buffered range, need to replace file");
	    	if (mediaPlayer != null)
	    	{
	    		mediaPlayer.stop();
	    		mediaPlayer.release();
	    		mediaPlayer = null;
	    	}
	    	
	    	tempPlayer = createPlayer(this.fileBuffer.getDownloadedFile());
	      	if(tempPlayer == null)
	      	{
	      		Logger.error(tag, "StreamingMediaPlayer. create tmpPlayer failed!!!!!");
	      	}
	      	else
	      	{
	      		tempPlayer.seekTo((int)(seekToPos - offset));
	      		mediaPlayer = tempPlayer;
	      		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	      		mediaPlayer.setOnErrorListener(this.errorListener);
	      		mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
	      		
	      		mediaPlayer.setOnPreparedListener(this.preparedListener);
	      		// The completion listener follows downloadComplete because the file may still be
	      		// growing.
	      		if (this.downloadComplete){
	      			mediaPlayer.setOnCompletionListener(this.playbackCompletionListener);
	      		}
	      		else
	      		{
	      			Logger.error("StreamingMediaPlayer","completeListenerDuringPlaying 2");
	      			mediaPlayer.setOnCompletionListener(this.bufferingCompletionListener);
	      		}
	      	}
	    }
  }
  
  /**
   * Same teardown and broadcast as PlaybackCompletionListener, callable directly.
   */
  protected final void onPlaybackComplete()
  {
    if (this.mediaPlayer != null)
    {
    	this.mediaPlayer.stop();
    	this.mediaPlayer.release();
    	this.mediaPlayer = null;
    }
    
    state = PlayState.UNINITIALIZED;
    this.finished = true;
    if (ListeningBookActivity.getInstance()!=null)
    {
      sendAction("com.briremex.client.listeningbook.palyedcomplete");
      return;
    }
    else
      sendAction("com.briremex.client.listeningbook.servicepalyedcomplete");
  }

  /**
   * Leaves offset at -1 so the next startStreaming adopts its own offset.
   */
  protected final void reset()
  {
    this.downloadComplete = false;
    this.networkConnected = true;
    this.finished = false;
    this.offset = 0L ;
    requestedOffset = 0;
    this.seekPosition = 0;
    offset = -1;
    this.downloadedBytes = 0L;
    this.totalSize = 0;
    // Any pending progressRunnable is cancelled first; handler must still be non-null here.
    if (progressRunnable != null)
      handler.removeCallbacks(progressRunnable);
    if (this.mediaPlayer != null)
    {
    	mediaPlayer.stop();
    	this.mediaPlayer.release();
    	this.mediaPlayer = null;
    }
    
    // Stops the download and deletes its file, then leaves the state UNINITIALIZED.
    this.fileBuffer.stopDownload();
    this.fileBuffer.deleteDownloadFile();
    state = PlayState.UNINITIALIZED;
  }

  /**
   * Acts only on a playing player; otherwise state is unchanged.
   */
  protected final void pause()
  {
	  if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying()))
	    {
	      this.mediaPlayer.pause();
	      this.state = PlayState.PAUSE;
	    }
  }

  protected final void togglePlayPause()
  {
	// With a player, pauses or starts it and keeps state in step.
	if (this.mediaPlayer != null)
	{
		if (this.mediaPlayer.isPlaying())
		{
			this.mediaPlayer.pause();
			this.state = PlayState.PAUSE;
			return;
		}
		this.mediaPlayer.start();
		this.state = PlayState.PLAYING;
	}
	else{
		// With no player, streaming restarts from offset. If offset is -1, startStreaming treats
		// it as 0.
		startStreaming(this.sourceUrl, this.offset, this.audioSource);
	}
  }

  /** 播放位置（毫秒，从本章开头算） */
  public final long getCurrentPosition()
  {
    return getPosition();
  }

  protected final long getPosition()
  {
	  long position;
	  if (this.mediaPlayer != null)
	  {
		  // The absolute position is clamped to duration, since duration is truncated.
		  position = this.offset + this.mediaPlayer.getCurrentPosition();
	      if (position > this.duration)
	    	  position = this.duration;
	  }
	  else{
		  // Without a player the last seek target is reported; it is 0 after reset.
		  position = seekPosition;
	  }
	  return position;
  }

  /**
   * Stops and deletes the download, pauses the player only in PLAYING without releasing it, marks
   * the state UNINITIALIZED and broadcasts a finish action.
   */
  static void finishListeningbookActivity(StreamingMediaPlayer streamingPlayer)
  {
    Logger.info("StreamingMediaPlayer", "StreamingMediaPlayer.finishListeningbookActivity, enter");
    streamingPlayer.resetBuffer();
    if ((streamingPlayer.mediaPlayer != null) && (streamingPlayer.state == PlayState.PLAYING))
      streamingPlayer.mediaPlayer.pause();
    streamingPlayer.state = PlayState.UNINITIALIZED;
    streamingPlayer.sendAction("com.briremex.client.linsteningbook.finishliteningself");
  }

  /**
   * Reads state, not the MediaPlayer, so it is true from the moment buffering reaches 40960 bytes,
   * before any player exists.
   */
  public final boolean isPlaying()
  {
    return state == PlayState.PLAYING;
  }
}
