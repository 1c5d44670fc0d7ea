// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.elements.support.text;

import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.Character;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.paint.FontPaint;

public final class TextHelper {
    private TextHelper() {
    }

    /**
     * Lays out the element's text (which starts at chapter offset offset) into lines of the
     * layout info's container, from that container's offset, one Character per char, measured
     * with the context's FontPaint; a line is as tall as the paint's whole-pixel font spacing
     * (getFontMetricsInt), as a TextView draws it without font padding or fallback line spacing.
     * A line ends at the layout width or after a '\n'. Stops when the page takes no more lines.
     */
    public static void textLayout(AbsHtmlElement element, LayoutInfo layoutInfo, int offset) {
        BlockContainer container = layoutInfo.getBlockContainer();
        MebPageEntry root = layoutInfo.getRoot();
        FontPaint paint = container.getLayoutContext().getPaint();
        float lineHeight = paint.getFontMetricsInt(null);
        float maxWidth = layoutInfo.getLayoutWidth();
        String text = element.text();
        int i = Math.max(0, container.getOffset() - offset);
        while (i < text.length()) {
            LayoutInfo lineInfo = new LayoutInfoImpl(root);
            lineInfo.setBlockContainer(container);
            LineEntry line = new LineEntry(lineInfo, offset + i);
            while (i < text.length()) {
                char c = text.charAt(i);
                float width = c == '\n' ? 0 : paint.measureText(text, i, i + 1);
                if (line.width > 0 && line.width + width > maxWidth) {
                    break;
                }
                line.addChild(new Character(layoutInfo, c, offset + i, width, lineHeight));
                i++;
                if (c == '\n') {
                    break;
                }
            }
            if (!container.lineBreaking(root, container.getLayoutInfo(), container.getLayoutContext(), element, line,
                    lineInfo, true)) {
                return;
            }
            line.layoutStage1(root, lineInfo, LayoutStage.STAGE1, null);
        }
    }
}
