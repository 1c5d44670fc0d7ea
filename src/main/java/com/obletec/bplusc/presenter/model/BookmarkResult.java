/*
 * Turns an XML reply stream into a tree of ResultNode and answers dotted-path queries against it.
 * parse walks pull-parser events with a stack of open elements, attaching each new element to the
 * innermost open one. getNodes checks the first path segment against the root and hands the rest
 * to ResultNode.getNodes, and getValue and getCurrentTime read the first match. After clear drops
 * the tree, every lookup returns null.
 */
package com.obletec.bplusc.presenter.model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器的回复：&lt;Response&gt;&lt;XxxRsp&gt;...&lt;/XxxRsp&gt;&lt;/Response&gt; 解析成的元素树。
 * 用 getNodes("Response.XxxRsp.field") 按点分路径取元素。调用处的 release/recycle 即 clear。
 */
public class BookmarkResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private ResultNode root;

    /** 用平台的 XmlPullParser 解析回复 */
    public static BookmarkResult parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        ArrayList<ResultNode> open = new ArrayList<ResultNode>();
        BookmarkResult result = new BookmarkResult();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                ResultNode node = new ResultNode(parser.getName());
                // The first start tag becomes the root; every later one becomes a child of the
                // element on top of the open stack.
                if (open.isEmpty()) {
                    result.root = node;
                } else {
                    open.get(open.size() - 1).children.add(node);
                }
                open.add(node);
            } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                // Text is trimmed and appended, so text split across several TEXT events, for
                // example around a child element, is joined on the innermost element; text outside
                // any element is ignored.
                open.get(open.size() - 1).value += parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG) {
                // Pops the closed element, keeping the stack in step with the document's nesting.
                open.remove(open.size() - 1);
            }
        }
        return result;
    }

    /**
     * 按点分路径查找元素，路径从根元素开始，如 "Response.LoginRsp.msisdn"
     *
     * @return 路径上的全部元素，没有时为 null
     */
    public ArrayList<ResultNode> getNodes(String path) {
        if (root == null) {
            return null;
        }
        // A path with no dot, such as "Response", returns null: at least one segment below the
        // root is required.
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        // For "Response.LoginRsp.msisdn", dot is 8, "Response" must equal the root's name, and
        // "LoginRsp.msisdn" is resolved from the root.
        if (!root.name.equals(path.substring(0, dot))) {
            return null;
        }
        return root.getNodes(path.substring(dot + 1));
    }

    /** 路径上第一个元素的文本，没有时为 null */
    public String getValue(String path) {
        ArrayList<ResultNode> nodes = getNodes(path);
        // Only the first match is read; null means the path matched nothing.
        return nodes == null ? null : nodes.get(0).getValue();
    }

    /** 回复中的服务器时间（XxxRsp.currentTime），没有时为 null */
    public String getCurrentTime() {
        // Looks for currentTime only under the root's first child, whatever that reply element is
        // named.
        ArrayList<ResultNode> nodes = root == null || root.children.isEmpty() ? null
                : root.children.get(0).getNodes("currentTime");
        return nodes == null ? null : nodes.get(0).getValue();
    }

    /** 释放解析结果 */
    public void clear() {
        root = null;
    }
}
