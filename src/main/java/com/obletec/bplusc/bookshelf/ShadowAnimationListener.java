/*
 * Chains two animations: when the shadow animation it listens to ends, it starts the given
 * animation on the popup's search layout, and skips it if either is null. Start and repeat events
 * do nothing.
 */
package com.obletec.bplusc.bookshelf;

import android.view.animation.Animation;

/**
 * 搜索框的阴影淡入后，搜索栏滑入
 */
final class ShadowAnimationListener implements Animation.AnimationListener
{
    final LocalSearchPopup popup;

    private final Animation layoutAnimation;

    ShadowAnimationListener(LocalSearchPopup popup, Animation layoutAnimation)
    {
        this.popup = popup;
        this.layoutAnimation = layoutAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (popup.searchLayout != null && layoutAnimation != null)
        {
            popup.searchLayout.startAnimation(layoutAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
