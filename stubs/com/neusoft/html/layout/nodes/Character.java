// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout.nodes;

import com.neusoft.html.layout.LayoutInfo;

/** One character of text. */
public class Character extends CustomizeNode {
    public Character(LayoutInfo layoutInfo, char c, int offset, float width, float height) {
        super(layoutInfo);
        setText(String.valueOf(c));
        setOffset(offset);
        this.width = width;
        this.height = height;
    }
}
