package com.obletec.bplusc.bookshelf;

/**
 * Runnable that pauses the unfinished downloads, with the flag captured at construction.
 */
final class PauseDownloadsTask implements Runnable {
    final LocalMainActivity activity;
    private final boolean serviceRunning;

    PauseDownloadsTask(LocalMainActivity activity, boolean serviceRunning) {
        this.activity = activity;
        this.serviceRunning = serviceRunning;
    }

    @Override
    public final void run() {
        LocalMainActivity.pauseDownloads(this.activity, this.serviceRunning);
    }
}
