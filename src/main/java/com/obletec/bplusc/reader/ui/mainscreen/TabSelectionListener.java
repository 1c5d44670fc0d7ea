/*
 * Receives the tag of the tab the user selected.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

public abstract interface TabSelectionListener {
    public abstract void onTabSelected(String tag);
}
