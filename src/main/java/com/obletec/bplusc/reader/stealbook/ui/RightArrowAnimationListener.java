/*
 * When the animation it listens to ends, the left arrow starts the left slide again unless
 * usersShown is set; in that case the left arrow is hidden and its animation cleared, which ends
 * the back-and-forth loop.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * 
 * 右边箭头动画的监听类
 */
final class RightArrowAnimationListener implements Animation.AnimationListener {
    final StealBookActivity activity;

    RightArrowAnimationListener(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
	if (!activity.usersShown) {
	    activity.arrowLeft.startAnimation(activity.leftArrowAnimation);
	} else {
	    activity.arrowLeft.setVisibility(View.GONE);
	    activity.arrowLeft.clearAnimation();
	}
    }
}
