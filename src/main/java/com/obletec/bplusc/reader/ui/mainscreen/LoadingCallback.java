package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told when a shown loading hint is cancelled by back or by a page switch.
 */
public interface LoadingCallback {
    void onCancel();
}
