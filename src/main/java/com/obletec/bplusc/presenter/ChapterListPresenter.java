/*
 * Fetches a chapter list through getChapterList as message type 3, with the default parsed result.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 听书的章节目录（contentId、start、count）→ ChapterListRsp
 */
public class ChapterListPresenter extends AbsPresenter {
    public ChapterListPresenter(Handler handler) {
        super(handler, 3, "getChapterList");
    }
}
