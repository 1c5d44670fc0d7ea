/*
 * Keeps the arrows sweeping back and forth: when the animation it listens to ends, the right arrow
 * starts its reverse slide, unless users are already shown, in which case the right arrow is
 * hidden and its animation cleared.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * 左边箭头动画的监听类
 */
final class LeftArrowAnimationListener implements Animation.AnimationListener {
    final StealBookActivity activity;

    LeftArrowAnimationListener(StealBookActivity activity) {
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
	    activity.arrowRight.startAnimation(activity.rightArrowAnimation);
	} else {
	    activity.arrowRight.setVisibility(View.GONE);
	    activity.arrowRight.clearAnimation();
	}
    }
}
