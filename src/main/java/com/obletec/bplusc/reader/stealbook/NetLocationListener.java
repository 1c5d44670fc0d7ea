/*
 * Callback pair used by LocationHelper: coordinates in degrees, or a failure.
 */
package com.obletec.bplusc.reader.stealbook;

/**
 * 定位结果的回调
 */
public interface NetLocationListener {
    void onLocated(double latitude, double longitude);

    void onLocateFailed();
}
