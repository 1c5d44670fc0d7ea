// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html;

import android.graphics.BitmapFactory;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.CNImage;

public final class HtmlViewer {
    private static final HtmlViewer INSTANCE = new HtmlViewer();

    private HtmlViewer() {
    }

    public static HtmlViewer getIntance() {
        return INSTANCE;
    }

    /**
     * Sizes a picture from its file's bounds, scaled down to fit the layout width and height of
     * its layout info. A file that cannot be read gives an empty box.
     */
    public void layoutCustomizeNode(MebPageEntry rootUnitNode, CNImage node, LayoutStage stage, LayoutContext context) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        if (node.getLocalPath() != null) {
            BitmapFactory.decodeFile(node.getLocalPath(), opt);
        }
        float width = Math.max(0, opt.outWidth);
        float height = Math.max(0, opt.outHeight);
        LayoutInfo info = node.getLayoutInfo();
        float scale = 1;
        if (width > info.getLayoutWidth()) {
            scale = info.getLayoutWidth() / width;
        }
        if (height * scale > info.getLayoutHeight()) {
            scale = info.getLayoutHeight() / height;
        }
        node.width = width * scale;
        node.height = height * scale;
    }
}
