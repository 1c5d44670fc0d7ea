// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A block: child blocks (each from the chapter offset it was added at) and lines, stacked down
 * the page.
 */
public class BlockContainer implements LayoutableNode {
    final List<Object> mChildren = new ArrayList<Object>();
    private final LayoutInfo mBlockLayoutInfo;
    protected LayoutContext mBlockLayoutContext;
    private int mBlockOffset;
    private int mBlockContentLength;

    public BlockContainer(LayoutInfo layoutInfo) {
        mBlockLayoutInfo = layoutInfo;
    }

    public LayoutInfo getLayoutInfo() {
        return mBlockLayoutInfo;
    }

    public LayoutContext getLayoutContext() {
        return mBlockLayoutContext;
    }

    public void applyStyleAttributes(LayoutContext context) {
        mBlockLayoutContext = context;
    }

    @Override
    public int getOffset() {
        return mBlockOffset;
    }

    @Override
    public void setOffset(int offset) {
        mBlockOffset = offset;
    }

    @Override
    public int getContentLength() {
        return mBlockContentLength;
    }

    public void setContentLength(int length) {
        mBlockContentLength = length;
    }

    /** Paragraph head and end flags: the stand-in lays paragraphs out alike, so it keeps none. */
    public void setIsParaHead(boolean head) {
    }

    public void setIsParaEnd(boolean end) {
    }

    public void resetParaParams() {
    }

    public void addBlock(BlockContainer block, LayoutInfo blockLayoutInfo, int offset) {
        block.setOffset(offset);
        mChildren.add(block);
    }

    /** Lays out the last child block if that has not been done yet. */
    public void endLastBlock(MebPageEntry root, boolean isParaEnd, boolean isBlockEnd) {
        if (!mChildren.isEmpty() && mChildren.get(mChildren.size() - 1) instanceof BlockContainer) {
            BlockContainer last = (BlockContainer) mChildren.get(mChildren.size() - 1);
            if (LayoutStage.NONE.equals(last.mBlockLayoutInfo.getLayoutStage())) {
                last.layoutStage1(root, last.mBlockLayoutInfo, LayoutStage.STAGE1, last.mBlockLayoutContext);
            }
        }
    }

    /**
     * Takes the line below the ones the page already has, unless it would pass the page height
     * (layoutInfo's layout height): then the page is full and takes no more lines. Returns
     * whether the line was taken.
     */
    public boolean lineBreaking(MebPageEntry root, LayoutInfo layoutInfo, LayoutContext context,
                                LayoutableNode node, LineEntry line, LayoutInfo lineLayoutInfo, boolean isDrawingLayout) {
        if (root.mFull || root.mUsedHeight > 0 && root.mUsedHeight + line.height > layoutInfo.getLayoutHeight()) {
            root.mFull = true;
            return false;
        }
        line.y = root.mUsedHeight;
        root.mUsedHeight += line.height;
        mChildren.add(line);
        return true;
    }

    /** Width of the widest child and the children's heights summed, into layoutInfo. */
    public void layoutStage1(MebPageEntry root, LayoutInfo layoutInfo, LayoutStage stage, LayoutContext context) {
        float width = 0;
        float height = 0;
        for (Object child : mChildren) {
            if (child instanceof LineEntry) {
                width = Math.max(width, ((LineEntry) child).width);
                height += ((LineEntry) child).height;
            } else {
                LayoutInfo info = ((BlockContainer) child).mBlockLayoutInfo;
                width = Math.max(width, info.getContentWidth());
                height += info.getHeight();
            }
        }
        layoutInfo.setContentWidth(width);
        layoutInfo.setContentHeight(height);
        layoutInfo.setLayoutStage(stage);
    }

    void collectUnitNodes(List<LayoutableNode> nodes) {
        for (Object child : mChildren) {
            if (child instanceof LineEntry) {
                nodes.addAll(((LineEntry) child).children);
            } else {
                ((BlockContainer) child).collectUnitNodes(nodes);
            }
        }
    }
}
