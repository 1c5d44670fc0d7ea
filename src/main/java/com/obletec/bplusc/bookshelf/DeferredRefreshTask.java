package com.obletec.bplusc.bookshelf;

/**
 * Runnable that calls performDeferredRefresh with the flag captured at construction.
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
        this.activity.performDeferredRefresh(this.flag);
    }
}
