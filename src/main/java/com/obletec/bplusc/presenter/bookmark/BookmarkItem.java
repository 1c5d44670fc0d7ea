/*
 * Holds one bookmark as an immutable value; BookmarkConverter fills offset from the reply's
 * position, falling back to 0.
 */
package com.obletec.bplusc.presenter.bookmark;

/**
 * 服务器上的一个书签
 */
public class BookmarkItem {
    private final String bookmarkId;
    private final String chapterId;
    private final int offset;

    public BookmarkItem(String bookmarkId, String chapterId, int offset) {
        this.bookmarkId = bookmarkId;
        this.chapterId = chapterId;
        this.offset = offset;
    }

    public String getBookmarkId() {
        return bookmarkId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getOffset() {
        return offset;
    }
}
