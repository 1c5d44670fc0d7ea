/*
 * Sends listening-progress bookmarks as message type 5 and holds earlier ones in a static list.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.net.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书的进度书签（contentID、chapterID、position），由书签请求 addBookmark 保存。没有网络时
 * queueRequest 先记下，下次有网络发送时一并发出
 */
public class BookmarkPresenter extends AbsPresenter {
    /**
     * Static, so bundles queued by any instance are sent by whichever instance next sends while
     * the network is up.
     */
    private static final List<Bundle> queued = new ArrayList<Bundle>();

    public BookmarkPresenter(Handler handler) {
        super(handler, 5, "addBookmark");
    }

    public void queueRequest(Bundle bundle) {
        synchronized (queued) {
            queued.add(bundle);
        }
    }

    @Override
    public void sendRequest(Bundle bundle) {
        // Queued bundles go first, each as its own request using this instance's handler. The new
        // bundle is sent even when the network is down.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            synchronized (queued) {
                for (Bundle earlier : queued) {
                    super.sendRequest(earlier);
                }
                queued.clear();
            }
        }
        super.sendRequest(bundle);
    }
}
