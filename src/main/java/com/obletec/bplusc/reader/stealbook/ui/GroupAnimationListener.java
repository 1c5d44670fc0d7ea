/*
 * Chains the scan ripple effect: when the animation it listens to ends, it either starts the three
 * circle animation sets or, once users are shown, hides the circles and clears their animations.
 * The activity's usersShown flag decides the branch, so setting it to true stops the loop at the
 * next end event.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * 组合动画的监听类
 */
final class GroupAnimationListener implements Animation.AnimationListener {
    final StealBookActivity activity;

    private final AnimationSet firstSet;
    private final AnimationSet secondSet;
    private final AnimationSet thirdSet;

    GroupAnimationListener(StealBookActivity activity, final AnimationSet firstSet,
	    final AnimationSet secondSet, final AnimationSet thirdSet) {
	this.activity = activity;

	this.firstSet = firstSet;
	this.secondSet = secondSet;
	this.thirdSet = thirdSet;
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
	    // Each circle is made visible before its set starts, so circles hidden when an earlier
	    // search stopped appear again for a new search.
	    activity.scanFlowCircleFirst.setVisibility(View.VISIBLE);
	    activity.scanFlowCircleFirst.startAnimation(firstSet);
	    activity.scanFlowCircleSecond.setVisibility(View.VISIBLE);
	    activity.scanFlowCircleSecond.startAnimation(secondSet);
	    activity.scanFlowCircleThird.setVisibility(View.VISIBLE);
	    activity.scanFlowCircleThird.startAnimation(thirdSet);
	} else {
	    activity.scanFlowCircleFirst.setVisibility(View.GONE);
	    activity.scanFlowCircleFirst.clearAnimation();
	    activity.scanFlowCircleSecond.setVisibility(View.GONE);
	    activity.scanFlowCircleSecond.clearAnimation();
	    activity.scanFlowCircleThird.setVisibility(View.GONE);
	    activity.scanFlowCircleThird.clearAnimation();
	}
    }
}
