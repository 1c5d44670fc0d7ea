/*
 * Plain layout whose release drops every child view and its background, so the view holds no
 * drawables once the page is done.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 加载被取消时的提示，带重新加载按钮
 */
public class LoadingCancelView extends LinearLayout
{
    public LoadingCancelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void release()
    {
        removeAllViews();
        setBackgroundDrawable(null);
    }
}
