/*
 * Maps Bookmark elements in an AddBookmarkRsp reply to BookmarkItem values, either the single new
 * bookmark or the whole BookmarkList. Both methods are static, and the singleton instance holds no
 * state.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.bookmark.BookmarkItem;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.util.CodeParser;

import java.util.ArrayList;

/**
 * 把添加书签的回复转换为书签
 */
public final class BookmarkConverter {
    private static final BookmarkConverter INSTANCE = new BookmarkConverter();

    private BookmarkConverter() {
    }

    public static BookmarkConverter getInstance() {
        return INSTANCE;
    }

    /** 回复中的新书签，没有时为 null */
    public static BookmarkItem parseBookmark(BookmarkResult result) {
        // result must be non-null; when several Bookmark elements match, only the first is used.
        ArrayList<ResultNode> nodes = result.getNodes("Response.AddBookmarkRsp.Bookmark");
        return nodes == null ? null : toItem(nodes.get(0));
    }

    /** 回复中该书的全部书签 */
    public static ArrayList<BookmarkItem> toBookmarkList(BookmarkResult result) {
        ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();
        // Returns an empty list, not null, when the reply has no BookmarkList.
        ArrayList<ResultNode> nodes = result.getNodes("Response.AddBookmarkRsp.BookmarkList.Bookmark");
        if (nodes != null) {
            for (ResultNode node : nodes) {
                list.add(toItem(node));
            }
        }
        return list;
    }

    private static BookmarkItem toItem(ResultNode node) {
        // A missing bookmarkId or chapterId stays null; position goes through CodeParser.parseInt
        // with 0 as the fallback.
        return new BookmarkItem(ChapterInfoParser.text(node, "bookmarkId"), ChapterInfoParser.text(node, "chapterId"),
                CodeParser.parseInt(ChapterInfoParser.text(node, "position"), 0));
    }
}
