/*
 * Shows or hides the progress child, looked up by id on each call. Both calls do nothing when that
 * child is missing, as after release has removed all views.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.briremex.client.R;

/**
 * 页面加载中的提示：转动的进度圈和提示文字
 */
public class LoadingHintView extends LinearLayout
{
    public LoadingHintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void startLoading()
    {
        View progress = findViewById(R.id.loading_hint_progress);
        if (progress != null)
        {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void stopLoading()
    {
        View progress = findViewById(R.id.loading_hint_progress);
        if (progress != null)
        {
            progress.setVisibility(View.GONE);
        }
    }

    public void release()
    {
        // The progress is hidden while it can still be found, before the children are removed.
        stopLoading();
        removeAllViews();
    }
}
