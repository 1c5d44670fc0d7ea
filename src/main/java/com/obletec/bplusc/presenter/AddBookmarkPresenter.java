/*
 * Adds a bookmark through addBookmark; the reply arrives as message type 4 carrying the default
 * parsed result.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 添加书签：contentID、chapterID、position（markType 可选）；回复含新书签和该书的书签列表
 */
public class AddBookmarkPresenter extends AbsPresenter {
    public AddBookmarkPresenter(Handler handler) {
        super(handler, 4, "addBookmark");
    }
}
