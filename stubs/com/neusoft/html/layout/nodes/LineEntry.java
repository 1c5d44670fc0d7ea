// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;

import java.util.ArrayList;
import java.util.List;

/** One line: its nodes side by side from x = 0, as tall as the tallest. */
public class LineEntry {
    public float y;
    public float width;
    public float height;
    final List<CustomizeNode> children = new ArrayList<CustomizeNode>();

    /** The line's nodes carry their own offsets. */
    public LineEntry(LayoutInfo layoutInfo, int offset) {
    }

    public void addChild(CustomizeNode node) {
        node.x = width;
        width += node.width;
        height = Math.max(height, node.height);
        children.add(node);
    }

    /** Puts the nodes at the line's y (set when a container took the line). */
    public void layoutStage1(MebPageEntry root, LayoutInfo layoutInfo, LayoutStage stage, LayoutContext context) {
        for (CustomizeNode node : children) {
            node.y = y;
        }
        layoutInfo.setContentWidth(width);
        layoutInfo.setContentHeight(height);
        layoutInfo.setLayoutStage(stage);
    }
}
