/*
 * Extracts a book's details from a GetContentInfoRsp reply into ContentInfo; only imageUrl is
 * copied, taken from the first ContentInfo element.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.reader.ui.model.ContentInfo;

import java.util.ArrayList;

/**
 * 书籍信息回复 Response.GetContentInfoRsp.ContentInfo 的解析
 */
public final class ContentInfoParser {
    private static final ContentInfoParser instance = new ContentInfoParser();

    private ContentInfoParser() {
    }

    public static ContentInfoParser getInstance() {
        return instance;
    }

    /** @return 书籍信息，回复中没有时为 null */
    public static ContentInfo parse(BookmarkResult result) {
        // A null result and a reply without ContentInfo both give null, so callers need only one
        // check.
        ArrayList<ResultNode> nodes = result == null ? null : result.getNodes("Response.GetContentInfoRsp.ContentInfo");
        if (nodes == null) {
            return null;
        }
        ContentInfo info = new ContentInfo();
        info.imageUrl = ChapterInfoParser.text(nodes.get(0), "imageUrl");
        return info;
    }
}
