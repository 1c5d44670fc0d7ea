/*
 * Mutable holder for one audiobook chapter, filled through setters and read through getters. Many
 * accessors are alias pairs over one field, so a value set under one name reads back under the
 * others. It carries ids, names, cover URLs, the online URL or local path, the stream list and
 * bitrate, the start offset, the duration and the file size. getDuration derives a duration from
 * the file size and PlayerConstants.bytesPerUnit when none was set.
 */
package com.obletec.bplusc.reader.listeningbook;

import java.util.ArrayList;

/**
 * 一章听书：书和章节、朗读者、封面、音频（在线地址和各码率的流，或下载的本地文件）、开始位置和时长。
 * 调用处对同一个值用了几个名字：书 contentId 即 bookId，章节 chapterId 即 bookPageId，chapterName 即
 * chapterTitle，在线地址 audioUrl/playUrl 即 onlineUrl，开始位置 offset/position/
 * progress/chapterNum 即 startPosition（毫秒），文件总长 totalSize 即 fileSize，码率档 streamLevel 即
 * bitrateCode，朗读者 voiceName 即 artistName，图片 chapterUrl 即 imageUrl。
 */
public class Track {
    private String contentId;
    private String chapterId;
    private String nextChapterId;
    private String prevChapterId;
    private String pageId;
    private String blockId;
    private String productId;
    private String voiceId;
    private String ownerId;
    private String fascicleId;
    private String chapterName;
    private String bookName;
    /**
     * A field separate from bookName; setBookTitle does not change what getBookName returns.
     */
    private String bookTitle;
    private String authorName;
    /**
     * A field separate from authorName; getAuthorName does not return it.
     */
    private String bookAuthor;
    private String voiceName;
    private String pageName;
    private String description;
    private String recordInfo;
    private String extraInfo;
    private String bigLogo;
    private String smallLogo;
    /**
     * coverUrl and bookCover are separate from chapterUrl, so getChapterUrl and getImageUrl never
     * return them.
     */
    private String coverUrl;
    private String bookCover;
    private String chapterUrl;
    private String playUrl;
    private String localPath;
    /**
     * Defaults to true, so a track is online until setOnline(false); isOffline and isLocal both
     * return its negation.
     */
    private boolean online = true;
    private boolean chargeable;
    /**
     * setStreams stores the caller's list itself, so later changes to that list show through
     * getStreams.
     */
    private ArrayList streams;
    /** 码率（kbit/s），-1 表示未选 */
    private int bitrate = -1;
    /**
     * Defaults to "32" even while bitrate is still -1; setStreamLevel changes only this string,
     * not the numeric bitrate.
     */
    private String bitrateCode = "32";
    private String chapterExtra;
    private String fetchRemaining;
    private String playbackToken;
    /**
     * An int that the start-position getters widen to long. setOffset, setPosition, setProgress
     * and setChapterNum all write it, so the last call wins.
     */
    private int offset;
    private long duration;
    /**
     * Total bytes of the online file. setFileSize and setTotalSize both write it, and getDuration
     * falls back on it.
     */
    private long fileSize;

    /** 章节的序号 */
    public int orderNum;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getBookId() {
        return contentId;
    }

    public void setBookId(String bookId) {
        // Alias writer that changes the same field as setContentId.
        contentId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookPageId() {
        return chapterId;
    }

    public void setBookPageId(String bookPageId) {
        // Alias writer that changes the same field as setChapterId.
        chapterId = bookPageId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public String getPrevChapterId() {
        return prevChapterId;
    }

    public void setPrevChapterId(String prevChapterId) {
        this.prevChapterId = prevChapterId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getProductId() {
        return productId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getFascicleId() {
        return fascicleId;
    }

    public void setFascicleId(String fascicleId) {
        this.fascicleId = fascicleId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterTitle() {
        return chapterName;
    }

    public void setChapterTitle(String chapterTitle) {
        // Writes chapterName, the same field as setChapterName.
        chapterName = chapterTitle;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /** 下载记录中的书名 */
    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /** 书的作者（下载记录中的书籍信息） */
    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getArtistName() {
        // Returns voiceName as set by setVoiceName; there is no separate artist field.
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getDescription() {
        return description;
    }

    public String getRecordInfo() {
        return recordInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    /** 章节信息中的封面 */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** 下载记录中的书籍封面 */
    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getImageUrl() {
        // Alias of getChapterUrl.
        return chapterUrl;
    }

    public String getOnlineUrl() {
        return playUrl;
    }

    public void setAudioUrl(String audioUrl) {
        // Writes playUrl, the same field that setPlayUrl, getPlayUrl and getOnlineUrl use.
        playUrl = audioUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOffline() {
        return !online;
    }

    public boolean isLocal() {
        // Same as isOffline: any track that is not online counts as local.
        return !online;
    }

    /** 是否付费章节 */
    public boolean isChargeable() {
        return chargeable;
    }

    /** ChapterInfoRsp_Stream 的列表 */
    public ArrayList getStreams() {
        return streams;
    }

    public void setStreams(ArrayList streams) {
        this.streams = streams;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getBitrateCode() {
        return bitrateCode;
    }

    public void setStreamLevel(String streamLevel) {
        bitrateCode = streamLevel;
    }

    public void setChapterExtra(String chapterExtra) {
        this.chapterExtra = chapterExtra;
    }

    public String getFetchRemaining() {
        return fetchRemaining;
    }

    public String getFetchRemainingTag() {
        return fetchRemaining;
    }

    public String getPlaybackToken() {
        return playbackToken;
    }

    public void setPlaybackToken(String playbackToken) {
        this.playbackToken = playbackToken;
    }

    /** 开始播放的位置（毫秒） */
    public long getStartPosition() {
        // Widens the int offset to long; for example, after setProgress(90000) this returns 90000.
        return offset;
    }

    public long getPosition() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPosition(int position) {
        offset = position;
    }

    public void setProgress(int progress) {
        offset = progress;
    }

    public void setChapterNum(int chapterNum) {
        offset = chapterNum;
    }

    /** 时长（毫秒）：本地播放器给出的，或由在线文件总长按码率算出 */
    public long getDuration() {
        // A positive stored duration wins. With none and fileSize 0, the stored value is returned.
        // Otherwise bytes are divided by bytesPerUnit and truncated by the long cast: 480000 bytes
        // at 4 per ms gives 120000 ms. The result depends on the static bytesPerUnit at call time.
        return duration > 0 || fileSize == 0 ? duration : (long) (fileSize / PlayerConstants.bytesPerUnit);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getRawDuration() {
        // Returns the same derived value as getDuration, not the stored field.
        return getDuration();
    }

    /** 本章还不知道时长，应使用播放条自己记下的时长 */
    public boolean usePlayerDuration() {
        // True only when getDuration yields 0. That happens with no duration and fileSize 0, or
        // with a file so small the division truncates to 0, such as 3 bytes at 4 per ms.
        return getDuration() == 0;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTotalSize(long totalSize) {
        // Writes the same field as setFileSize.
        fileSize = totalSize;
    }
}
