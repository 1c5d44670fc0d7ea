/*
 * Supplies the tag of the focused tab so that SuperAbstractActivity can save it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

public interface FocusTabProvider {
    public abstract String getFocusTab();
}
