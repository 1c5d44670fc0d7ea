package com.obletec.bplusc.bookshelf;

/**
 * Runnable that pauses the unfinished downloads, with the flag captured at construction.
 */
final class DeferredRefreshTask implements Runnable {
    final LocalMainActivity activity;
    private final boolean flag;

    DeferredRefreshTask(LocalMainActivity activity, boolean z) {
        this.activity = activity;
        this.flag = z;
    }

    @Override
    public final void run() {
        LocalMainActivity.pauseDownloads(this.activity, this.flag);
    }
}
