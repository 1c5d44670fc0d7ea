/*
 * Fetches chapter info as message type 2. For code 2016, onResult replaces the parsed reply with
 * the product from ContentProductInfo.parse; otherwise it returns the parsed reply unchanged.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ContentProductInfo;

/**
 * 章节信息（contentId、chapterId、pageId、blockId）：各码率的音频地址等。付费章节未订购时返回码 2016，
 * 回复的 obj 为要订购的产品 ContentProductInfo
 */
public class ChapterInfoPresenter extends AbsPresenter {
    public ChapterInfoPresenter(Handler handler) {
        super(handler, 2, "getChapterInfo");
    }

    @Override
    protected Object onResult(int code, BookmarkResult result, Bundle data) {
        return code == 2016 ? ContentProductInfo.parse(result) : result;
    }
}
