package com.obletec.bplusc.reader.listeningbook;

/**
 * 播放服务交给 ListenerRegistry 的回调：失去音频焦点时暂停
 */
public interface ServiceCallback {
    void pauseIfPlaying();
}
