/*
 * Hands a Track to the activity's chapterLoader Handler as message 0, so the UI update runs on
 * that Handler's thread rather than the one running this task.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 在后台线程中把要显示的一章交给播放界面的 ChapterLoadHandler
 */
final class ChapterLoadTask implements Runnable {
    private final ListeningBookActivity activity;

    private final Track track;

    ChapterLoadTask(ListeningBookActivity activity, Track track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void run() {
        // Read once into a local, so a concurrent null assignment cannot fall between the check
        // and the send.
        ChapterLoadHandler loader = activity.chapterLoader;
        if (loader != null) {
            loader.obtainMessage(0, track).sendToTarget();
        }
    }
}
