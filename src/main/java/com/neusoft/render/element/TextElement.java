/*
 * Text run laid out as its own block: since isBlockLayoutNode is true, LayoutElement gives it a
 * fresh block container, and layoutContent passes the paragraph flags to that container before
 * TextHelper lays out the text from this element's offset. It has no children, so the child and
 * line-breaking callbacks do nothing.
 */
package com.neusoft.render.element;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public final class TextElement extends LayoutElement {
	public TextElement(String text) {
		super(text, Tag.valueOf("text"));
	}

	public TextElement(String text, boolean paraHead, boolean paraEnd) {
		this(text);
		// Flags are set after the one-argument constructor so they replace its false defaults.
		this.paraEnd = paraEnd;
		this.paraHead = paraHead;
	}

	@Override
	public final String text() {
		return this.getText();
	}

	@Override
	public final List getChildrenToLayout() {
		// Returns null rather than an empty list, so callers must handle null.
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

		// The stage is moved to STAGE1 only after TextHelper returns, so callers checking the
		// stage no longer see NONE.
		TextHelper.textLayout(this, layoutInfo, mOffset);

		// 把layoutStage更新到stage1阶段
		layoutInfo.setLayoutStage(LayoutStage.STAGE1);
	}

	@Override
	public final void lineBreaking(MebPageEntry rootUnitNode, LayoutInfo parentLayoutInfo,
			LayoutContext parentLayoutContext, LayoutableNode parentNode, LineEntry line,
			LayoutInfo tmpLineLayoutInfo, boolean isDrawingLayout) {/*空方法, 不需要处理。*/
	}

	@Override
	public final boolean isBlockLayoutNode() {
		return true;
	}

	@Override
	public final LayoutableNode getParentLayoutNode() {
		if (parent() instanceof LayoutableNode) {
			return (LayoutableNode) parent();
		}
		return null;
	}

	@Override
	public final void updateFromLayoutedChild(MebPageEntry rootUnitNode, LayoutInfo layoutInfo,
			LayoutContext layoutContext, LayoutableNode parentNode, LayoutInfo childLayoutInfo) {/*空方法, 不需要处理。*/
	}

	@Override
	public final void setChildLayoutInformation(MebPageEntry rootUnitNode, LayoutInfo layoutInfo,
			LayoutContext layoutContext, LayoutableNode lastChildNode, LayoutInfo childLayoutInfo, boolean isTablePart) {/*空方法, 不需要处理。*/
	}
}
