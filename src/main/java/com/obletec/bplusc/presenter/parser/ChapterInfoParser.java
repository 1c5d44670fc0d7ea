/*
 * Reads chapter information out of a reply that may be either a GetChapterInfoRsp or a
 * SubscribeContentRsp. find tries each reply name in order and returns the first matching element,
 * and text reads a child's text. parse and the other parsers in this package, such as
 * ContentProductInfo and BookmarkConverter, build on these two helpers. Missing fields come back
 * as null, except orderNum, which becomes 0.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Stream;
import com.obletec.bplusc.presenter.model.ResultNode;

import java.util.ArrayList;

/**
 * 章节信息回复（章节信息请求和订购请求的回复中的 ChapterInfo 元素）的解析
 */
public final class ChapterInfoParser {
    private static final ChapterInfoParser instance = new ChapterInfoParser();

    /** 带章节信息的回复 */
    private static final String[] REPLIES = { "GetChapterInfoRsp", "SubscribeContentRsp" };

    private ChapterInfoParser() {
    }

    public static ChapterInfoParser getInstance() {
        return instance;
    }

    /** 回复中 Response.{XxxRsp}.{name} 元素，没有时为 null */
    public static ResultNode find(BookmarkResult result, String name) {
        if (result != null) {
            for (String reply : REPLIES) {
                // For name "ChapterInfo" the first probe is
                // "Response.GetChapterInfoRsp.ChapterInfo"; SubscribeContentRsp is tried only if
                // that path is absent.
                ArrayList<ResultNode> nodes = result.getNodes("Response." + reply + "." + name);
                if (nodes != null) {
                    return nodes.get(0);
                }
            }
        }
        return null;
    }

    /** 子元素的文本，没有时为 null */
    public static String text(ResultNode node, String name) {
        // name may itself be a dotted path; node must be non-null.
        ArrayList<ResultNode> nodes = node.getNodes(name);
        return nodes == null ? null : nodes.get(0).getValue();
    }

    /** @return 章节信息，回复中没有时为 null */
    public static ChapterInfoRsp parse(BookmarkResult result) {
        ResultNode node = find(result, "ChapterInfo");
        if (node == null) {
            return null;
        }
        ChapterInfoRsp rsp = new ChapterInfoRsp();
        rsp.contentId = text(node, "contentId");
        rsp.chapterId = text(node, "chapterId");
        rsp.chapterName = text(node, "chapterName");
        rsp.prevChapterId = text(node, "prevChapterId");
        rsp.nextChapterId = text(node, "nextChapterId");
        rsp.introduction = text(node, "introduction");
        rsp.voiceId = text(node, "voiceId");
        rsp.voiceName = text(node, "voiceName");
        rsp.authorName = text(node, "authorName");
        rsp.coverUrl = text(node, "coverUrl");
        rsp.chapterExtra = text(node, "chapterExtra");
        rsp.audioUrl = text(node, "audioUrl");
        String orderNum = text(node, "orderNum");
        // A non-numeric orderNum makes Integer.parseInt throw NumberFormatException.
        rsp.orderNum = orderNum == null ? 0 : Integer.parseInt(orderNum);
        ArrayList<ResultNode> streams = node.getNodes("Stream");
        // streams stays null, never an empty list, when there is no Stream child.
        if (streams != null) {
            rsp.streams = new ArrayList();
            for (ResultNode s : streams) {
                ChapterInfoRsp_Stream stream = new ChapterInfoRsp_Stream();
                stream.setRate(text(s, "rate"));
                stream.setUrl(text(s, "url"));
                rsp.streams.add(stream);
            }
        }
        return rsp;
    }
}
