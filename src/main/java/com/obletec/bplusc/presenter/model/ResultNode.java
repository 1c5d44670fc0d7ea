/*
 * One element of a parsed reply, holding its name, joined text and children in document order;
 * BookmarkResult.parse fills it and dotted paths search it.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器回复中的一个 XML 元素：名称、文本和子元素
 */
public class ResultNode implements Serializable {
    private static final long serialVersionUID = 1L;

    final String name;

    /**
     * Starts empty so the parser can append text fragments and getValue never returns null.
     */
    String value = "";

    final ArrayList<ResultNode> children = new ArrayList<ResultNode>();

    ResultNode(String name) {
        this.name = name;
    }

    /** 元素的文本，没有时为空串 */
    public String getValue() {
        return value;
    }

    /**
     * 按点分路径查找子孙元素，路径从子元素的名称开始，如 "Bookmark.id"
     *
     * @return 路径上的全部元素，没有时为 null
     */
    public ArrayList<ResultNode> getNodes(String path) {
        ArrayList<ResultNode> found = new ArrayList<ResultNode>();
        found.add(this);
        // Each segment replaces the current set with every matching child of every node in it, so
        // "BookmarkList.Bookmark" returns each Bookmark under each BookmarkList, in order.
        for (String part : path.split("\\.")) {
            ArrayList<ResultNode> next = new ArrayList<ResultNode>();
            for (ResultNode node : found) {
                for (ResultNode child : node.children) {
                    if (child.name.equals(part)) {
                        next.add(child);
                    }
                }
            }
            found = next;
        }
        // An empty final set becomes null, which callers test instead of checking the size.
        return found.isEmpty() ? null : found;
    }
}
