/*
 * Passes replies to the activity's handleServiceResult, with arg1 as a string code, what as the
 * request type and obj as the result.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * 播放界面的请求回复交给 handleServiceResult(返回码, 请求类型, 结果)
 */
final class PresenterResultHandler extends Handler {
    private final ListeningBookActivity activity;

    PresenterResultHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops the reply when this activity is no longer the current instance, for example after
        // it was recreated.
        if (ListeningBookActivity.getInstance() == activity) {
            activity.handleServiceResult(String.valueOf(msg.arg1), msg.what, msg.obj);
        }
    }
}
