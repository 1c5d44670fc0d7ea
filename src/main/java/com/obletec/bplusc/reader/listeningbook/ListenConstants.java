/*
 * Shared listening constants in a class that cannot be instantiated.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 听书的常量：TIME_UNIT 为一秒的毫秒数
 */
public final class ListenConstants {
    public static final long TIME_UNIT = 1000L;

    private ListenConstants() {
    }
}
