/*
 * Fetches book information through getContentInfo; the reply arrives as message type 76.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 书籍信息（catalogId、contentId、blockId、pageId）→ ContentInfo 的封面等
 */
public class ContentInfoPresenter extends AbsPresenter {
    public ContentInfoPresenter(Handler handler) {
        super(handler, 76, "getContentInfo");
    }
}
