/*
 * Lays out an image as its own block: it builds a CNImage node from the element's attributes,
 * wraps it in a one-child line and hands that line to the current block container for line
 * breaking. The image path is then registered on the page being laid out.
 */
package com.neusoft.render.element;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.CNImage;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public final class ImageElement extends LayoutElement {

    public ImageElement(String content) {
        super(content, Tag.valueOf("img"));
    }

    @Override
    public final List getChildrenToLayout() {
        return null;
    }

    @Override
    public final List getChildrenToDraw() {
        return null;
    }

    @Override
    public final void layoutContent(MebPageEntry rootUnitNode, LayoutInfo layoutInfo, LayoutStage layoutStage) {
        BlockContainer blockContainer = layoutInfo.getBlockContainer();

        blockContainer.setIsParaHead(paraHead);
        blockContainer.setIsParaEnd(paraEnd);

        // The filepath attribute wins; src is used only when filepath is missing or empty.
        String path = attr("filepath");
        if (null == path || path.length() <= 0) {
            path = attr("src");
        }

        // The placeholder character is set before cloning so the image node's layout info is taken
        // after the change.
        layoutInfo.setFakeCharactor('\ue004');
        LayoutInfo imageLayoutInfo = layoutInfo.clone();

        CNImage img = new CNImage(imageLayoutInfo, rootUnitNode);
        img.setLocalPath(path);
        img.setOffset(mOffset);
        img.setText(text);

        // The image node is laid out through the viewer before it is placed in a line.
        HtmlViewer.getIntance().layoutCustomizeNode(rootUnitNode, img, layoutStage, mLayoutContext);

        LayoutInfo lineInfo = new LayoutInfoImpl(rootUnitNode);

        LineEntry line = new LineEntry(lineInfo, mOffset);

        lineInfo.setBlockContainer(blockContainer);

        line.addChild(img);

        if (blockContainer != null) {
            blockContainer.lineBreaking(rootUnitNode, blockContainer.getLayoutInfo(), blockContainer.getLayoutContext(),
                    this, line, lineInfo, true);
        }

        //处理未被布局的行
        if (LayoutStage.NONE.equals(lineInfo.getLayoutStage())) {
            // When no block container ran line breaking, or the line was left at stage NONE, it is
            // laid out here so it still gets a stage-1 layout.
            line.layoutStage1(rootUnitNode, lineInfo, LayoutStage.STAGE1, null);
        }

        rootUnitNode.addImage(path);
    }

    @Override
    public final boolean isBlockLayoutNode() {
        return true;
    }
}
