/*
 * Base element for laying out a run of content, shared by text and image elements.
 * setLayoutInformation runs first: it copies the layout size from the context and, for block
 * nodes, opens a new BlockContainerImpl under the current container. layoutStage1 then calls the
 * layoutContent hook and lays out that container, copying its size back.
 */
package com.neusoft.render.element;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.tree.Tag;
import com.neusoft.render.block.container.BlockContainerImpl;

public class LayoutElement extends AbsHtmlElement {
    protected String text;
    /**
     * Paragraph flags that subclasses pass to the block container before laying out content.
     */
    protected boolean paraHead;
    protected boolean paraEnd;

    public LayoutElement(String text, Tag tag) {
        super(tag, "");
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    @Override
    public void clear() {
        super.clear();
    }

    public final void setParaHead(boolean head) {
        this.paraHead = head;
    }

    public final void setParaEnd(boolean end) {
        this.paraEnd = end;
    }

    @Override
    public boolean setLayoutInformation(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutContext layoutContext) {
        boolean isContinue = true;
        // Both parameters must be present in the context with Float values, otherwise this throws.
        float width = (Float) layoutContext.getParameter(Parameter.LAYOUT_WIDTH).getValue();
        layoutInfo.setLayoutWidth(width);

        float height = (Float) layoutContext.getParameter(Parameter.LAYOUT_HEIGHT).getValue();
        layoutInfo.setLayoutHeight(height);

        BlockContainer parentBC = layoutInfo.getBlockContainer();
        //初始化最新的Laying字块容器
        if (isBlockLayoutNode()) {
            if (parentBC == null) {
                parentBC = rootUnitNode;
            }

            // The previous block is closed and paragraph state reset even when this element is
            // skipped below.
            parentBC.endLastBlock(rootUnitNode, true, true);
            parentBC.resetParaParams();

            int offset = mOffset;
            // With layout order set, an element ending at or before the page's chapter offset is
            // skipped, and one straddling it starts at the page offset: element at 100 with length
            // 50 and page at 120 gives offset 120, while page at 160 returns false.
            if (rootUnitNode.getLayoutOrder()) {
                if (mOffset + mContentLength <= rootUnitNode.getOffsetInChapter()) {
                    return false;
                }
                offset = Math.max(mOffset, rootUnitNode.getOffsetInChapter());
            }

            if (mContentLength == 0) {//如果content长度为零, 则跳过。
                return isContinue = false;
            }

            // The new container gets a copy of the layout info, that copy is pointed at the parent
            // container, and the caller's layoutInfo is pointed at the new one, so the element's
            // later stages work inside its own block.
            LayoutInfo parentLayoutInfo = layoutInfo.clone();
            BlockContainer blockContainer = new BlockContainerImpl(parentLayoutInfo);
            //初始化blockcontainer布局参数
            blockContainer.applyStyleAttributes(layoutContext);

            layoutInfo.setBlockContainer(blockContainer);

            parentLayoutInfo.setBlockContainer(parentBC);

            parentBC.addBlock(blockContainer, parentLayoutInfo, offset);
        } else {
            if (parentBC == null) {
                layoutInfo.setBlockContainer(rootUnitNode);//初始化最新的Laying字块容器
            }
        }

        return isContinue;
    }

    @Override
    public void layoutStage1(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutStage layoutStage,
                             LayoutContext layoutContext) {
        layoutContent(rootUnitNode, layoutInfo, layoutStage);

        if (isBlockLayoutNode()) {
            // This is the container set on layoutInfo in setLayoutInformation; it is closed and
            // laid out, and its width and height become this element's content size.
            BlockContainer parentBC = layoutInfo.getBlockContainer();
            parentBC.endLastBlock(rootUnitNode, true, true);

            LayoutInfo blockLayoutInfo = parentBC.getLayoutInfo();
            parentBC.layoutStage1(rootUnitNode, blockLayoutInfo, LayoutStage.STAGE1, layoutContext);

            layoutInfo.setContentWidth(blockLayoutInfo.getContentWidth());
            layoutInfo.setContentHeight(blockLayoutInfo.getHeight());
        }
    }

    /**
     * Hook for subclasses; the base version lays out nothing.
     */
    public void layoutContent(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutStage layoutStage) {
    }
}
