/*
 * Deletes one bookmark as message type 38. onResult returns the bookmarkId that was sent, read
 * from the echoed request parameters, whatever the code.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.BookmarkResult;

/**
 * 删除一个书签：bookmarkId；回复的 obj 为该书签ID，以便重试
 */
public class BookmarkDeletePresenter extends AbsPresenter {
    public BookmarkDeletePresenter(Handler handler) {
        super(handler, 38, "deleteBookmark");
    }

    @Override
    protected Object onResult(int code, BookmarkResult result, Bundle data) {
        return data.getString("bookmarkId");
    }
}
