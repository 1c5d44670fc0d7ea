/*
 * Shows one line of text that scrolls endlessly. The constructor turns on marquee ellipsizing, and
 * isFocused always returns true so the text scrolls even without focus.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动显示的单行文字（迷你播放条播放时的标题）
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without limit.
        setMarqueeRepeatLimit(-1);
    }

    /** 不在焦点上也滚动 */
    @Override
    public boolean isFocused() {
        return true;
    }
}
