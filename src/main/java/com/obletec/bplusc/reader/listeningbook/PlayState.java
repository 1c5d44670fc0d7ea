/*
 * States of online playback, from not started through buffering to paused.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 在线播放的状态：未开始、缓冲、播放中数据不够而继续缓冲、播放、暂停、已播完下载到的部分
 */
public enum PlayState {
    UNINITIALIZED, BUFFERING, CONTINUE_BUFFERING, PLAYING, PAUSE, PART_COMPLETE
}
