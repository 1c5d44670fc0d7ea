/*
 * Holds the fields ChapterInfoParser copies out of a ChapterInfo element. Each String stays null
 * when its element is absent, and orderNum stays 0. The fields are public so the parser can assign
 * them directly, and the getters hand them back unchanged.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

/**
 * 章节信息：章节和前后章节、朗读者、封面、音频地址（audioUrl 为默认的一路，streams 为各码率的流）
 */
public class ChapterInfoRsp {
    public String contentId;
    public String chapterId;
    public String chapterName;
    public String prevChapterId;
    public String nextChapterId;
    public String introduction;
    public String voiceId;
    public String voiceName;
    public String authorName;
    public String coverUrl;
    public String chapterExtra;
    public String audioUrl;
    /**
     * Raw list of ChapterInfoRsp_Stream, created by the parser only when at least one Stream
     * element is present.
     */
    public ArrayList streams;

    /** 章节的序号 */
    public int orderNum;

    public String getContentId() {
        return contentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getPrevChapterId() {
        return prevChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getChapterExtra() {
        return chapterExtra;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /** ChapterInfoRsp_Stream 的列表，回复中没有时为 null */
    public ArrayList getStreams() {
        return streams;
    }
}
