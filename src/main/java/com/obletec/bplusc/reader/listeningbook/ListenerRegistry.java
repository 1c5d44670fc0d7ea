/*
 * Keeps one audio-focus helper per application context and rebuilds it when a different
 * application context is passed. The enabled flag records the outcome of the last updateState. Any
 * focus loss calls pauseIfPlaying on the callback given to setListener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;

/**
 * 听书的音频焦点：开始播放时 updateState(true) 申请焦点，停止、暂停时 updateState(false) 放弃；
 * 焦点被其他应用拿走时调用 setListener 给出的回调暂停。isEnabled 为当前是否持有焦点。
 * 调用处的 forContext 即 getInstance。
 */
final class ListenerRegistry implements AudioManager.OnAudioFocusChangeListener {
    private static ListenerRegistry instance;

    private final Context context;

    private final AudioManager audioManager;

    private ServiceCallback listener;

    private boolean enabled;

    private ListenerRegistry(Context context) {
        this.context = context;
        // Built from the application context, so the shared instance does not hold an activity.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static synchronized ListenerRegistry getInstance(Context context) {
        // Comparing application contexts lets every activity of the app share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ListenerRegistry(context.getApplicationContext());
        }
        return instance;
    }

    static ListenerRegistry forContext(Context context) {
        return getInstance(context);
    }

    /** @return 申请焦点时为是否得到了焦点，放弃时为 true */
    @SuppressWarnings("deprecation")
    boolean updateState(boolean active) {
        if (active) {
            // Requests lasting focus on the music stream; enabled becomes true only if the request
            // is granted at once.
            enabled = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            return enabled;
        }
        // Abandoning always clears enabled, and the method reports true.
        audioManager.abandonAudioFocus(this);
        enabled = false;
        return true;
    }

    void setListener(ServiceCallback listener) {
        this.listener = listener;
    }

    boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Each loss code is negative (loss, transient loss, transient loss with ducking), so each
        // one pauses; gains do nothing here.
        if (focusChange < 0 && listener != null) {
            listener.pauseIfPlaying();
        }
    }
}
