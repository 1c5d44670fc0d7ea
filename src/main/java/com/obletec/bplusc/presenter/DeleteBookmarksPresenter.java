/*
 * Deletes several bookmarks as message type 97. onResult returns the bookmarkIds list from the
 * echoed request, or null when that key was not set as a string list.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.BookmarkResult;

/**
 * 批量删除书签：bookmarkIds；回复的 obj 为这些书签ID，以便重试
 */
public class DeleteBookmarksPresenter extends AbsPresenter {
    public DeleteBookmarksPresenter(Handler handler) {
        super(handler, 97, "deleteBookmarks");
    }

    @Override
    protected Object onResult(int code, BookmarkResult result, Bundle data) {
        return data.getStringArrayList("bookmarkIds");
    }
}
