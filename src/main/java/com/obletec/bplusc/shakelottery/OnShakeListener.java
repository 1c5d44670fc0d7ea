/*
 * Callback that ShakeDetector invokes once for each accepted shake.
 */
package com.obletec.bplusc.shakelottery;

/**
 * 摇一摇的回调
 */
public interface OnShakeListener {
    void onShake();
}
