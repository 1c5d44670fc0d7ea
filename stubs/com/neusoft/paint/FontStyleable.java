// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.paint;

import com.neusoft.html.elements.support.font.FontColor;

public interface FontStyleable {
    enum ColorMode { COMMON }

    void applyTypeface(Object value);

    void applyDensity(float value);

    void setFontColor(FontColor color);

    FontColor getFontColor();
}
