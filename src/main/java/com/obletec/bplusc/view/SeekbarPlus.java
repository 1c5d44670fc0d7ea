/*
 * SeekBar subclass that adds nothing. Its three constructors match SeekBar's, so it can be built
 * in code or inflated from layout XML, with or without a style.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 滑动条基类
 */
public class SeekbarPlus extends SeekBar {

    public SeekbarPlus(Context context) {
        super(context);
    }

    public SeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekbarPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
