// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.elements.support.text;

public final class PatternReg {
    /** Inline picture markup, such as &lt;img src="a.png" width="20"/&gt;. */
    public static final String IMAGE = "<img\\b[^>]*>";

    private PatternReg() {
    }
}
