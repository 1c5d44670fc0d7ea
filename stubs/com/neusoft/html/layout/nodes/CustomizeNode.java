// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout.nodes;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;

/** A unit node of a page: it covers one character's place and has a box (x, y from the page top). */
public class CustomizeNode implements LayoutableNode {
    public float x;
    public float y;
    public float width;
    public float height;
    protected final LayoutInfo mLayoutInfo;
    private int offset;
    private String text;

    public CustomizeNode(LayoutInfo layoutInfo) {
        mLayoutInfo = layoutInfo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getContentLength() {
        return 1;
    }
}
