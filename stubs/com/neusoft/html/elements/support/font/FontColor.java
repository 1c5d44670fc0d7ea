// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.elements.support.font;

public final class FontColor {
    private final Integer argb;

    public FontColor(int argb) {
        this.argb = argb;
    }

    /** The colour as an ARGB Integer. */
    public Object getValue() {
        return argb;
    }
}
