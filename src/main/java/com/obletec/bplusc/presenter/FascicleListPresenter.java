/*
 * Sends getFascicleList requests for a book's fascicles, passing 23 and the request name to
 * AbsPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 一本书的分册列表：contentId、start、count；回复为 Fascicle（fascicleId、name、purchased）
 */
public class FascicleListPresenter extends AbsPresenter {
    public FascicleListPresenter(Handler handler) {
        super(handler, 23, "getFascicleList");
    }
}
