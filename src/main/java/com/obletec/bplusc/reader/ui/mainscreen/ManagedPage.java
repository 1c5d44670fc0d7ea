/*
 * Lifecycle, key, context-menu and page-variable callbacks that SuperAbstractActivity forwards to
 * the page it shows. When the page changes, switchPage calls onStop, savePageVariables and onPause
 * on the outgoing page, then updatePageVariables and onResume on the incoming one.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

public abstract interface ManagedPage {
    public abstract void onResume();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract void updatePageVariables(HashMap pageVariables);

    public abstract void savePageVariables();

    public abstract void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo);

    public abstract boolean onContextItemSelected(MenuItem item);

    /**
     * The activity calls this with true right after it calls onPause.
     */
    public abstract void setResumed(boolean value);
}
