/*
 * Checks for a newer app version as message type 85. buildRequest adds the current version name
 * under "version", replacing any value the caller set.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * 检查新版本：带上当前版本；回复 CheckUpdateRsp 的 updateType（0 已是最新，1 可选升级，2 强制升级）和 url
 */
public class BookshelfUpdatePresenter extends AbsPresenter {
    public static final int TYPE = 85;

    public BookshelfUpdatePresenter(Handler handler) {
        super(handler, TYPE, "checkUpdate");
    }

    @Override
    protected Bundle buildRequest(Bundle bundle) {
        bundle.putString("version", ErrorMessages.getVersionName());
        return bundle;
    }
}
