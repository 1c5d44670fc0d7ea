/*
 * Click listener for the welcome image's info area that hands each click to the page view's
 * openLinkPage().
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 点欢迎图的信息区：打开图片的链接
 */
final class WelcomeInfoClickListener implements View.OnClickListener
{
    final WelcomePageView view;

    WelcomeInfoClickListener(WelcomePageView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        view.openLinkPage();
    }
}
