/*
 * A LinearLayout that reports keyboard visibility through its optional KeyboardListener by
 * comparing old and new heights on every size change.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 随软键盘调整大小的布局（窗口为 adjustResize）：高度变小为键盘弹出，变回为键盘收起
 */
public class AdjustResizedLayout extends LinearLayout {
    private KeyboardListener keyboardListener;

    public AdjustResizedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh of 0 is the first layout, not a keyboard change, so it is skipped. A smaller height
        // reports shown=true and a larger one reports false.
        if (keyboardListener != null && oldh != 0 && h != oldh) {
            keyboardListener.onKeyboardVisibilityChanged(h < oldh);
        }
    }
}
