package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * The error overlay that SuperAbstractActivity shows in place of a page that could not be made.
 */
public class LoadingErrorView extends LinearLayout implements ManagedPage {
    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void updatePageVariables(HashMap pageVariables) {
    }

    public void savePageVariables() {
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public void setResumed(boolean value) {
    }
}
