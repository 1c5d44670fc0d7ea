/*
 * Finishes the welcome phase: it refreshes the main view, marks the welcome as shown and starts
 * the wakeup check. It then hides and releases any welcome view and signals that the main screen
 * is ready.
 */
package com.obletec.bplusc.bookshelf;

import android.util.Log;

import com.obletec.bplusc.util.Logger;

public class WelcomeCallback {

    final LocalMainActivity activity;

    public WelcomeCallback(LocalMainActivity activity) {
        this.activity = activity;
    }

    public final void handleWelcome() {
        this.activity.refreshView();
        // The exception is never thrown; it only captures the current call stack for the error
        // log.
        RuntimeException e = new RuntimeException();
        Logger.error("welcomecallback", Log.getStackTraceString(e));
        this.activity.hasShownWelcome = true;

        this.activity.wakeupManager.startCheck();

        if (this.activity.welcomeView != null) {
            this.activity.welcomeView.hide();
            LocalMainActivity.releaseWelcomeView(this.activity);
            // Unlike MainReadyHandler, readiness is signalled only when a welcome view was
            // present.
            this.activity.onMainScreenReady();
        }
    }

}
