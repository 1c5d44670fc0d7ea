/*
 * Sends subscribeFascicle under 24 and tags each request with its batch number before it goes out.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.nativerequest.subscribeFascicle;

/**
 * 订购一册：batch_id、contentId、fascicleId、counter、simsi、stoken；回复的 Fascicle 带下载地址，
 * 回复数据中 "reqInfo" 为这次订购（带批号）
 */
public class SubscribeFasciclePresenter extends AbsPresenter {
    public SubscribeFasciclePresenter(Handler handler) {
        super(handler, 24, "subscribeFascicle");
    }

    @Override
    protected Bundle buildRequest(Bundle bundle) {
        // Wraps batch_id in a serializable subscribeFascicle stored under reqInfo; Bundle.getLong
        // yields 0 when batch_id is absent.
        bundle.putSerializable("reqInfo", new subscribeFascicle(bundle.getLong("batch_id")));
        return bundle;
    }
}
