/*
 * Main-thread handler for ListeningBookManager replies. It passes arg1 as a string return code,
 * what as the request type and obj as the result to handleResult.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.DownloadAction;

/**
 * ListeningBookManager 的请求都回到这里，交给 handleResult(返回码, 请求类型, 结果)；封面图片的下载
 * 结果为类型 1
 */
final class PlaybackListener extends Handler {
    private final ListeningBookManager manager;

    PlaybackListener(ListeningBookManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // An image-download result is remapped to type 1; any other what value passes through
        // unchanged.
        int type = msg.what == DownloadAction.DOWNLOAD_IMAGE_HTTP.ordinal() ? 1 : msg.what;
        manager.handleResult(String.valueOf(msg.arg1), type, msg.obj);
    }
}
