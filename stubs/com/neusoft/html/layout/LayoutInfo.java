// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout;

import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;

/** Layout state of one node: its page, its container, the space it has and the size it takes. */
public abstract class LayoutInfo implements Cloneable {
    private final MebPageEntry root;
    private BlockContainer blockContainer;
    private float layoutWidth;
    private float layoutHeight;
    private float contentWidth;
    private float contentHeight;
    private LayoutStage layoutStage = LayoutStage.NONE;

    protected LayoutInfo(MebPageEntry root) {
        this.root = root;
    }

    public MebPageEntry getRoot() {
        return root;
    }

    public BlockContainer getBlockContainer() {
        return blockContainer;
    }

    public void setBlockContainer(BlockContainer blockContainer) {
        this.blockContainer = blockContainer;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public void setLayoutWidth(float width) {
        layoutWidth = width;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(float height) {
        layoutHeight = height;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(float width) {
        contentWidth = width;
    }

    /** The height the node takes; the stand-in has no margins, so it is the content height. */
    public float getHeight() {
        return contentHeight;
    }

    public void setContentHeight(float height) {
        contentHeight = height;
    }

    public LayoutStage getLayoutStage() {
        return layoutStage;
    }

    public void setLayoutStage(LayoutStage stage) {
        layoutStage = stage;
    }

    /** The character that an image stands for in the text; the stand-in does not draw it. */
    public void setFakeCharactor(char c) {
    }

    @Override
    public LayoutInfo clone() {
        try {
            return (LayoutInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
