/*
 * Builds one page of a book's chapter list from a GetChapterListRsp reply, grouping Chapter
 * elements under their Volume. Each chapter is checked against the download database as it is
 * parsed, so parse makes one lookup per chapter. totalCount is the book-wide figure from the
 * reply, while getChapterCount counts only the chapters on this page.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ChapterInfoParser;

import java.util.ArrayList;

/**
 * 章节目录的一页：分卷（ChapterListRsp_VolumnInfo）和全书的章节总数
 */
public class ChapterListRsp {
    private final ArrayList volumes = new ArrayList();

    /** 全书的章节数 */
    public int totalCount;

    /** 回复 Response.GetChapterListRsp 中的目录，contentId 为书籍 */
    public static ChapterListRsp parse(BookmarkResult result, String contentId) {
        // A null result and a reply without GetChapterListRsp both give null.
        ArrayList<ResultNode> nodes = result == null ? null : result.getNodes("Response.GetChapterListRsp");
        if (nodes == null) {
            return null;
        }
        ChapterListRsp rsp = new ChapterListRsp();
        ArrayList<ResultNode> total = nodes.get(0).getNodes("totalCount");
        // A missing totalCount gives 0; a present but non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        rsp.totalCount = total == null ? 0 : Integer.parseInt(total.get(0).getValue());
        ArrayList<ResultNode> volumes = nodes.get(0).getNodes("Volume");
        if (volumes != null) {
            for (ResultNode v : volumes) {
                // A Volume without a name child keeps a null name.
                ChapterListRsp_VolumnInfo volume = new ChapterListRsp_VolumnInfo(ChapterInfoParser.text(v, "name"));
                ArrayList<ResultNode> chapters = v.getNodes("Chapter");
                if (chapters != null) {
                    for (ResultNode c : chapters) {
                        // Each Chapter element is expected to carry chapterName and chapterId;
                        // type 3 marks a chapter row.
                        ChapterListRsp_ChapterInfo chapter = new ChapterListRsp_ChapterInfo(3,
                                c.getNodes("chapterName").get(0).getValue());
                        chapter.contentId = contentId;
                        chapter.chapterId = c.getNodes("chapterId").get(0).getValue();
                        // Runs after contentId and chapterId are set, because the download lookup
                        // needs both.
                        chapter.updateStatus();
                        volume.chapters.add(chapter);
                    }
                }
                rsp.volumes.add(volume);
            }
        }
        return rsp;
    }

    public ArrayList getVolumeList() {
        return volumes;
    }

    /** 本页的章节数 */
    public int getChapterCount() {
        // Sums the chapters of every volume on this page, for example 2 volumes of 10 and 5
        // chapters give 15.
        int count = 0;
        for (Object v : volumes) {
            count += ((ChapterListRsp_VolumnInfo) v).chapters.size();
        }
        return count;
    }
}
