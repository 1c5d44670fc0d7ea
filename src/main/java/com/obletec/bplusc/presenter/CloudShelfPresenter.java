/*
 * One class for both shelf directions: true selects syncBookshelf with type 86, and false selects
 * getCloudBookshelf with type 87.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 云端书架（需登录）：上传时 syncBookshelf 带上本地书架的 contentId、bookName、contentType（同序的多个值），
 * 取回时 getCloudBookshelf 回复 BookList.Book（contentId、bookName、contentType、chapterId、bigLogo）
 */
public class CloudShelfPresenter extends AbsPresenter {
    public static final int TYPE_UPLOAD = 86;

    public static final int TYPE_RESTORE = 87;

    public CloudShelfPresenter(Handler handler, boolean upload) {
        super(handler, upload ? TYPE_UPLOAD : TYPE_RESTORE, upload ? "syncBookshelf" : "getCloudBookshelf");
    }
}
