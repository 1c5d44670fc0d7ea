/*
 * Builds the two arrow slide animations just before the first draw, once the scan button has a
 * laid-out position, then starts the arrow and scan-button animations. The left animation slides
 * from -offset to the button's left edge minus a margin, and the right one runs the same path in
 * reverse. The activity's hasMeasured flag makes later pre-draw passes do nothing.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

import com.briremex.client.R;
import com.obletec.bplusc.util.Logger;

/**
 * 第一个View预绘制的监听类
 */
final class ArrowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final StealBookActivity activity;
    private final float offset;

    ArrowPreDrawListener(StealBookActivity activity, float offset) {
	this.activity = activity;
	this.offset = offset;
    }

    @Override
    public final boolean onPreDraw() {
	if (!activity.hasMeasured) {
	    Logger.debug("xr", "[StealBookActivity] initArrowAnimation hasMeasured = false");
	    float startX = -offset;
	    // Example: with offset 40, a button left edge of 300 and a margin of 20, the left
	    // animation runs from -40 to 280 and the right one from 280 to -40.
	    float endX = activity.scanButton.getLeft()
		    - activity.getResources().getDimensionPixelSize(R.dimen.stealbook_arrow_margin_left_right);

	    activity.leftArrowAnimation = new TranslateAnimation(startX, endX, 0, 0);
	    activity.leftArrowAnimation.setDuration(1500);// 动画持续时间：1.5秒

	    activity.rightArrowAnimation = new TranslateAnimation(endX, startX, 0, 0);
	    activity.rightArrowAnimation.setDuration(1500);// 动画持续时间：1.5秒

	    activity.hasMeasured = true;
	    activity.startArrowAnimation();
	    activity.scanButtonAnimation();
	}

	// Returning true lets the current frame draw; returning false would cancel it.
	return true;
    }
}
