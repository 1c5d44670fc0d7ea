/*
 * When the play page background fade ends, clears the animation from the coverLayout of the
 * BlurCoverTask's fragment.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.animation.Animation;

/**
 * 播放页背景淡入结束后清掉动画
 */
final class CoverAnimationListener implements Animation.AnimationListener {
    private final BlurCoverTask task;

    CoverAnimationListener(BlurCoverTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The layout may already be gone when the animation ends, so null is checked first.
        if (task.fragment.coverLayout != null) {
            task.fragment.coverLayout.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
