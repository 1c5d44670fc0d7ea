/*
 * Page of laid-out unit nodes that supplies the page's text, its character sequence and its offset
 * range in the chapter. layoutStage2 fits offset and length to the first and last unit node;
 * getPageText and getSequenceCharacters each refresh mUnitNodes through pickUpUnitNodes and keep
 * their result once it is non-empty.
 */
package com.neusoft.render.block.container;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面单元实体
 */
public final class PageEntryImpl extends MebPageEntry {

    public PageEntryImpl(LayoutInfo layoutInfo, LayoutContext layoutContext) {
        super(layoutInfo, layoutContext);
    }

    @Override
    public final void layoutStage2(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutContext layoutContext) {
        super.layoutStage2(rootUnitNode, layoutInfo, layoutContext);

        if (mUnitNodes != null && mUnitNodes.size() > 0) {
            // 按首尾单元节点重置offset和内容长度
            if (mUnitNodes != null && mUnitNodes.size() > 0) {
                LayoutableNode start = (LayoutableNode) mUnitNodes.get(0);
                LayoutableNode end = (LayoutableNode) mUnitNodes.get(mUnitNodes.size() - 1);

                setOffset(start.getOffset());
                // Length runs from the first node's start to the last node's end, e.g. first node
                // at 40 and last at 95 with length 5 give offset 40 and length 60.
                setContentLength(end.getOffset() + end.getContentLength() - start.getOffset());
            }
        }
    }

    /**
     * Not reset anywhere in this class; an empty result is rebuilt on every call.
     */
    private String cachedText;

    /**
     * 拼接所有单元节点的文本并缓存。
     */
    @SuppressWarnings("unchecked")
    public final String getPageText() {
        if (null == cachedText || cachedText.length() <= 0) {

            mUnitNodes = pickUpUnitNodes();

            StringBuffer sb = new StringBuffer("");

            for (LayoutableNode p : (List<LayoutableNode>) mUnitNodes) {
                // Every unit node must be a CustomizeNode or the cast throws.
                CustomizeNode c = (CustomizeNode) p;

                sb.append(c.getText());
            }

            cachedText = sb.toString();
        }

        return cachedText;
    }

    @Override
    public final boolean isBlockEnd(int offsetInChapter) {
        // Always false, so no chapter offset is reported as a block end on this page.
        return false;
    }

    /**
     * {@inheritDoc}<br>
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public final List getSequenceCharacters() {
        if (null == mCharacters || mCharacters.size() <= 0) {
            mCharacters = new ArrayList<com.neusoft.html.layout.nodes.Character>();

            mUnitNodes = pickUpUnitNodes();

            int offset = 0;
            for (LayoutableNode p : (List<LayoutableNode>) mUnitNodes) {
                // Offsets are rewritten consecutively from 0 in list order, each node's offset
                // being the sum of the earlier nodes' content lengths.
                p.setOffset(offset);
                offset += p.getContentLength();

                if (p instanceof com.neusoft.html.layout.nodes.Character) {
                    mCharacters.add((com.neusoft.html.layout.nodes.Character) p);
                }
            }
        }

        return mCharacters;
    }
}
