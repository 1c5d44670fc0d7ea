package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obletec.bplusc.login.LoginAction;

import java.util.HashMap;

/**
 * The error overlay that SuperAbstractActivity shows in place of a page that could not be made.
 * While it shows, the menu key opens its menu (LoadingErrorMenu).
 */
public class LoadingErrorView extends LinearLayout implements ManagedPage {
    final Activity activity;

    LoadingErrorMenu dialog;

    final LoginAction recommendBookAction = new RecommendBookAction(this);

    final LoginAction commentIssueAction = new CommentIssueAction(this);

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    /** The menu opens as the key comes up, as the platform's options menu does. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
                && isShown()) {
            dialog = new LoadingErrorMenu(this);
            dialog.show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.close();
        }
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
