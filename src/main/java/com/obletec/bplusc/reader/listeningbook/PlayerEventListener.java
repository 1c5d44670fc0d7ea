package com.obletec.bplusc.reader.listeningbook;

/**
 * interface class for the object who wants monitor the playback events
 *
 */
public interface PlayerEventListener {
    /**
     * Called when some playback progress is triggered.
     *
     * @param progress The player current progress
     */
    void onProgress(long progress);
    
    /**
     * Receives each playback state change as a PlayStateInfo.
     */
    void onPlayStateChanged(PlayStateInfo playStateInfo);
}
