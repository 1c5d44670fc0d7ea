/*
 * Sends a paper-book comment through addPhyBookComment; the reply arrives as message type 121.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 纸书评论：contentID、content，需登录
 */
public class ContentPresenter extends AbsPresenter {
    public static final int TYPE = 121;

    public ContentPresenter(Handler handler) {
        super(handler, TYPE, "addPhyBookComment");
    }
}
