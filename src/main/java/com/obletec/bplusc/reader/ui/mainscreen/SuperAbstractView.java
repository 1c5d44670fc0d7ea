/*
 * Base class for pages shown by SuperAbstractActivity. It is a FrameLayout implementing
 * ManagedPage with empty or flag-only callbacks, and it forwards overlay requests (loading hints,
 * cancel view and error view) to the parent activity. Every forwarding call becomes a no-op once
 * the parent is null, as it is after clear. It also tracks a resumed flag and consumes every touch
 * after offering it to its children.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;

public abstract class SuperAbstractView extends FrameLayout implements
        ManagedPage {

    private boolean mHasResumed;

    public SuperAbstractActivity mParent;

    private Button mButton;

    public SuperAbstractView(Context context, SuperAbstractActivity parent) {
        super(context);
        mParent = parent;
        // A new page counts as resumed until onPause runs.
        mHasResumed = true;
        this.requestDisallowInterceptTouchEvent(true);
    }

    public void refresh() {
    }

    public Button getmButton() {
        return mButton;
    }

    public boolean requestFocusComb() {
        return requestFocus();
    }

    public void requestLayoutComb() {
        requestLayout();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Passes no callback, so pressing back only hides the hint and cancels nothing.
     */
    public void showLoadingHint() {
        showLoadingHint(null);
    }

    protected void showLoadingHint(LoadingCallback callback) {
        if (mParent != null) {
            mParent.showLoadingHint(callback);
        }
    }

    protected void showLogionLoadingHintView() {
        showLogionLoadingHintView(null);
    }

    protected void showLogionLoadingHintView(LoadingCallback callback) {
        if (mParent != null) {
            mParent.showLogionLoadingHint(callback);
        }
    }

    public void hideLoadingHint() {
        if (mParent != null) {
            mParent.hideLoadingHint();
        }
    }

    public void hideLogionLoadingHintView() {
        // Any exception from the activity call is swallowed.
        try {
            if (mParent != null) {
                mParent.hideLogionLoadingHint();
            }
        } catch (Exception e) {
        }
    }

    protected void showCancelView() {
        if (mParent != null) {
            // The cancel button belongs to the activity and is shared. Each call points its
            // listener at this page, replacing any listener set by a previous page.
            mButton = mParent.getCancelButton();
            mButton.setOnClickListener(new CancelButtonClickListener(this));
            mParent.showCancelView();
        }
    }

    /**
     * Hides the error overlay as well as the cancel view.
     */
    public void hideCancelView() {
        if (mParent != null) {
            mParent.hideCancelView();
            mParent.hideErrorView();
        }
    }

    protected void showErrorView() {
        if (mParent != null) {
            mParent.showErrorView();
        }
    }

    protected void hideErrorView() {
        if (mParent != null) {
            mParent.hideErrorView();
        }
    }

    protected View getLoadingHintView() {
        return mParent != null ? mParent.getLoadingHintView() : null;
    }
    
    protected View getLogionLoadingHintView() {
    	return mParent != null ? mParent.getLogionLoadingHintView() : null;
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    }

    public void onPause() {
        mHasResumed = false;
    }

    public void onResume() {
        mHasResumed = true;
    }

    public boolean hasResumed() {
        return mHasResumed;
    }

    public void setResumed(boolean value) {
        mHasResumed = value;
    }

    /**
     * Offers the event to children from the topmost (last added) down and stops at the first one
     * that handles it. It always returns true, so the event counts as consumed even when no child
     * took it. This view's own onTouchEvent is never invoked from here.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int children = this.getChildCount();
        for (int i = children - 1; i >= 0; i--) {
            View view = this.getChildAt(i);
            if (view.dispatchTouchEvent(ev)) {
                break;
            }
        }
        return true;
    }

    public void updatePageVariables(HashMap pageVariables) {
    }

    public void savePageVariables() {
    }

    /**
     * mButton is the activity's shared cancel button, so this also removes that button's
     * background. Setting mParent to null turns the forwarding methods into no-ops.
     */
    public void clear() {
        if (mButton != null) {
            mButton.setBackgroundDrawable(null);
            mButton = null;
        }

        mParent = null;
        removeAllViews();

        this.setBackgroundDrawable(null);
    }
}
