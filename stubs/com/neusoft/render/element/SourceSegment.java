// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.render.element;

/** A piece of chapter source text with its paragraph head and end flags. */
public class SourceSegment {
    private final String text;
    private final boolean paraHead;
    private final boolean paraEnd;

    public SourceSegment(String text, boolean paraHead, boolean paraEnd) {
        this.text = text;
        this.paraHead = paraHead;
        this.paraEnd = paraEnd;
    }

    public String getText() {
        return text;
    }

    public boolean isParaHead() {
        return paraHead;
    }

    public boolean isParaEnd() {
        return paraEnd;
    }
}
