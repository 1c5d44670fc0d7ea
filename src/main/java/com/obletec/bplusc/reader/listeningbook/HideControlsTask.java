/*
 * Matches the disk's rotation to PlayerManager's current play item, starting it while playing and
 * stopping it otherwise; the fragment posts it once, two seconds after building its view.
 */
package com.obletec.bplusc.reader.listeningbook;

final class HideControlsTask implements Runnable {
    final ListeningDiskFragment fragment;

    HideControlsTask(ListeningDiskFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (PlayerManager.getInstance().getCurrentPlayItem().isPlaying()) {
            this.fragment.diskView.startRotation();
        } else {
            this.fragment.diskView.stopRotation();
        }
    }
}
