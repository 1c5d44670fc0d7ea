/*
 * Subscribes through subscribeContent as message type 9. requestSource is a public field that
 * callers set; this class does not read it.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 订购（fetchRemaining、productId、contentId、chapterId、catalogId 等），需登录；成功的回复带章节信息，
 * 同 ChapterInfoPresenter 的回复
 */
public class DetailPresenter extends AbsPresenter {
    /** 订购的来源 */
    public SubscribeSource requestSource;

    public DetailPresenter(Handler handler) {
        super(handler, 9, "subscribeContent");
    }
}
