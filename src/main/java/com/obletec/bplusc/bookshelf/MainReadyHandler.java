/*
 * Handles every message, whatever its what code, by finishing the welcome phase on the activity.
 * It refreshes the view, marks the welcome as shown, hides and releases any welcome view, starts
 * the wakeup check if a manager exists, then calls onMainScreenReady.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

final class MainReadyHandler extends Handler {
    final LocalMainActivity activity;

    MainReadyHandler(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.refreshView();
        this.activity.hasShownWelcome = true;
        if (this.activity.welcomeView != null) {
            this.activity.welcomeView.hide();
            LocalMainActivity.releaseWelcomeView(this.activity);
        }
        if (this.activity.wakeupManager != null) {
            this.activity.wakeupManager.startCheck();
        }
        this.activity.onMainScreenReady();
    }
}
