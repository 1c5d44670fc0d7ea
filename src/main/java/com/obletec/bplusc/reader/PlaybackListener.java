package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * 能播放听书章节的界面（如听书播放界面）：章节目录把要播放的章节交给 onListenIntent
 */
public interface PlaybackListener {
    void onListenStart();

    /** 播放 intent 所指的章节（ListeningBookActivity 的启动参数） */
    void onListenIntent(Intent intent);

    void onListenStop();
}
