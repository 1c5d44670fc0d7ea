/*
 * Sends the addFavorite request through AbsPresenter, registered under the number 6.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 收藏书籍（contentID），需登录
 */
public class FavoritePresenter extends AbsPresenter {
    public FavoritePresenter(Handler handler) {
        super(handler, 6, "addFavorite");
    }
}
