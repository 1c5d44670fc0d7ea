/*
 * When the voice clip finishes, it stops and releases the activity's MediaPlayer and then tells
 * the activity the voice is done. Any exception is logged and swallowed, so stealVoiceDone is
 * skipped if stop or release throws.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * 语音播放完成的监听类
 */
final class VoicePlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final StealBookActivity activity;

    VoicePlayCompletionListener(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
	try {
	    Logger.debug("xr", "[StealBookActivity] startVoice mediaPlayer.onCompletion");
	    activity.mediaPlayer.stop();
	    activity.mediaPlayer.release();

	    activity.stealVoiceDone();
	} catch (Exception ex) {
	    Logger.e("xr", "[StealBookActivity] startVoice onCompletion Exception = "
		    + ex.toString());
	}
    }
}
