// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout.nodes.widget;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;

/** A picture in the text; it takes one character's place. Sized by HtmlViewer.layoutCustomizeNode. */
public class CNImage extends CustomizeNode {
    private String localPath;

    public CNImage(LayoutInfo layoutInfo, MebPageEntry root) {
        super(layoutInfo);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    public LayoutInfo getLayoutInfo() {
        return mLayoutInfo;
    }
}
