package com.obletec.bplusc.reader.listeningbook;

/**
 * 在线播放用的常量。bytesPerUnit 为所选码率每毫秒的字节数（32 kbit/s 为 4），由选码率处写入，用于
 * 时间和字节的换算
 */
public final class PlayerConstants {
    public static double bytesPerUnit = 4.0;

    /** 时长的单位与毫秒之比 */
    public static final int DURATION_SCALE = 1;

    private PlayerConstants() {
    }
}
