/*
 * Turns vertical drags on the listening screen into volume changes through
 * ListeningBookActivity.adjustVolume.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 在播放界面上下滑动调节音量：向上滑过整个屏幕高为音量加满
 */
final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private final ListeningBookActivity activity;

    GestureHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags that are mostly horizontal, and drags with no start event, are left unhandled by
        // returning false.
        if (e1 == null || Math.abs(e2.getY() - e1.getY()) <= Math.abs(e2.getX() - e1.getX())) {
            return false;
        }
        float height = activity.getResources().getDisplayMetrics().heightPixels;
        // The fraction is measured from the drag's start and is positive upward: a 480 px upward
        // drag on a 1920 px screen passes 0.25.
        ListeningBookActivity.adjustVolume(activity, (e1.getY() - e2.getY()) / height);
        return true;
    }
}
