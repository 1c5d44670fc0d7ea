/*
 * Sends the searchUserByLBS request under TYPE 114. Instead of passing the parsed reply on,
 * onResult parks it in PluginSettingsReader, keyed by the class and this request's req_id.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.nativerequest.searchUserByLBS;

/**
 * 搜索附近的用户：参数 latitude、longitude、uploadTime、start、count，头 x-obletec-msisdn。
 * 回复的 what 为 114；成功时结果存入 PluginSettingsReader.getResult(searchUserByLBS.class, req_id)，
 * obj 为带 req_id 的 Bundle。调用处的 search 即 sendRequest。
 */
public class SearchUserPresenter extends AbsPresenter {
    public static final int TYPE = 114;

    public SearchUserPresenter(Handler handler) {
        super(handler, TYPE, searchUserByLBS.NAME);
    }

    @Override
    protected Object onResult(int code, BookmarkResult result, Bundle data) {
        // Only a successful, non-null reply is cached; on failure nothing is stored. Either way
        // the bundle is returned as the message object so the handler can read req_id.
        if (code == 0 && result != null) {
            PluginSettingsReader.putResult(searchUserByLBS.class, data.getLong("req_id"), result);
        }
        return data;
    }
}
