/*
 * Loading hint that behaves exactly as LoadingHintView and adds no code of its own.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 登录中的加载提示，与 LoadingHintView 相同，另有背景色
 */
public class LogionLoadingHintView extends LoadingHintView
{
    public LogionLoadingHintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
