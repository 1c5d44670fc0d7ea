// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A page: the root container that the chapter's blocks are laid out into until its height is
 * used up. With layout order set, the page starts at its offset (setOffset) in the chapter.
 */
public abstract class MebPageEntry extends BlockContainer {
    protected List mUnitNodes;
    protected List mCharacters;
    float mUsedHeight;
    boolean mFull;
    private boolean mLayoutOrder;

    public MebPageEntry(LayoutInfo layoutInfo, LayoutContext layoutContext) {
        super(layoutInfo);
        mBlockLayoutContext = layoutContext;
    }

    public boolean getLayoutOrder() {
        return mLayoutOrder;
    }

    public void setLayoutOrder(boolean fromOffset) {
        mLayoutOrder = fromOffset;
    }

    public int getOffsetInChapter() {
        return getOffset();
    }

    /** A picture on the page; the stand-in keeps none, as it draws nothing. */
    public void addImage(String path) {
    }

    /** The unit nodes (characters and pictures) of all lines, in order. */
    public List pickUpUnitNodes() {
        List<LayoutableNode> nodes = new ArrayList<LayoutableNode>();
        collectUnitNodes(nodes);
        return nodes;
    }

    /** Closes the last block and collects the page's unit nodes. */
    public void layoutStage2(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutContext layoutContext) {
        endLastBlock(rootUnitNode, true, true);
        mUnitNodes = pickUpUnitNodes();
    }

    public abstract boolean isBlockEnd(int offsetInChapter);

    public abstract List getSequenceCharacters();
}
