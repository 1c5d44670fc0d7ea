// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout;

import com.neusoft.html.layout.nodes.MebPageEntry;

public class LayoutInfoImpl extends LayoutInfo {
    public LayoutInfoImpl(MebPageEntry root) {
        super(root);
    }
}
