// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.tree.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An element with attributes that covers mContentLength characters of the chapter from
 * mOffset. Elements here stand alone, outside a tree, and have no children.
 */
public abstract class AbsHtmlElement implements LayoutableNode {
    protected int mOffset;
    protected int mContentLength;
    protected LayoutContext mLayoutContext;
    private final Tag tag;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public AbsHtmlElement(Tag tag, String baseUri) {
        this.tag = tag;
    }

    /** The attribute's value, or null when it is absent. */
    public String attr(String key) {
        return attributes.get(key);
    }

    public AbsHtmlElement attr(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public void clear() {
        attributes.clear();
    }

    public AbsHtmlElement parent() {
        return null;
    }

    public String text() {
        return "";
    }

    @Override
    public int getOffset() {
        return mOffset;
    }

    @Override
    public void setOffset(int offset) {
        mOffset = offset;
    }

    @Override
    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int length) {
        mContentLength = length;
    }

    public boolean isBlockLayoutNode() {
        return false;
    }

    public List getChildrenToLayout() {
        return null;
    }

    public List getChildrenToDraw() {
        return null;
    }

    public LayoutableNode getParentLayoutNode() {
        return null;
    }

    public abstract boolean setLayoutInformation(MebPageEntry rootUnitNode, LayoutInfo layoutInfo,
                                                 LayoutContext layoutContext);

    public abstract void layoutStage1(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutStage layoutStage,
                                      LayoutContext layoutContext);

    public void lineBreaking(MebPageEntry rootUnitNode, LayoutInfo parentLayoutInfo, LayoutContext parentLayoutContext,
                             LayoutableNode parentNode, LineEntry line, LayoutInfo tmpLineLayoutInfo,
                             boolean isDrawingLayout) {
    }

    public void updateFromLayoutedChild(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutContext layoutContext,
                                        LayoutableNode parentNode, LayoutInfo childLayoutInfo) {
    }

    public void setChildLayoutInformation(MebPageEntry rootUnitNode, LayoutInfo layoutInfo,
                                          LayoutContext layoutContext, LayoutableNode lastChildNode,
                                          LayoutInfo childLayoutInfo, boolean isTablePart) {
    }
}
