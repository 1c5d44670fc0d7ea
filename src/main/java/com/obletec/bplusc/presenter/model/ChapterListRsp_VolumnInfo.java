/*
 * Groups a volume's name with its chapters; ChapterListRsp.parse fills the package-private list,
 * and getChapterList returns that same list rather than a copy.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 一卷：卷名（可为 null）和其中的章节
 */
public class ChapterListRsp_VolumnInfo {
    private final String name;

    final ArrayList<ChapterListRsp_ChapterInfo> chapters = new ArrayList<ChapterListRsp_ChapterInfo>();

    ChapterListRsp_VolumnInfo(String name) {
        this.name = name;
    }

    public String getVolumeName() {
        return name;
    }

    public Collection getChapterList() {
        return chapters;
    }
}
