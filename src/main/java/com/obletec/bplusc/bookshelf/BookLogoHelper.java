/*
 * Finds a book's big cover as a file in the image directory and starts a download when the file is
 * absent. Downloads are deduplicated by URL in the static fetching set. LogoHandler removes the
 * URL when any result arrives and, on success, broadcasts ACTION_UPDATE_IMAGE inside this package
 * so that the shelf asks again.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 书的封面（DownloadData.bigLogo）在图片目录中的文件。还没有时开始下载它，下载完成后发出
 * 书架图片更新的广播 action_localbookshelf_update_imagecom.briremex.client，书架收到后再取一次。
 */
public final class BookLogoHelper {
    public static final String ACTION_UPDATE_IMAGE = "action_localbookshelf_update_imagecom.briremex.client";

    private static final Set<String> fetching = new HashSet<String>();

    private BookLogoHelper() {
    }

    /** 封面文件的路径，还没有下载好时为 null */
    public static String getLogoPath(DownloadData data) {
        String url = data == null ? null : data.bigLogo;
        String name = StorageUtils.getFileName(url);
        if (name == null) {
            return null;
        }
        String path = StorageUtils.getImageDir() + name;
        // File.length() is 0 for a missing or empty file, so an empty file also triggers a
        // download.
        if (new File(path).length() > 0) {
            return path;
        }
        // Every miss calls fetch, but the set keeps a URL from being requested again while its
        // download is running.
        fetch(url);
        return null;
    }

    private static synchronized void fetch(String url) {
        // add returns false when the URL is already being fetched, so no second request is sent.
        if (fetching.add(url)) {
            Bundle params = new Bundle();
            params.putString("url", url);
            new DownloadRequest(new LogoHandler(url), DownloadAction.DOWNLOAD_IMAGE_HTTP).send(params);
        }
    }

    /** 封面下载的结果 */
    static final class LogoHandler extends Handler {
        private final String url;

        LogoHandler(String url) {
            super(Looper.getMainLooper());
            this.url = url;
        }

        @Override
        public void handleMessage(Message msg) {
            // Takes the same class lock as the static synchronized fetch.
            synchronized (BookLogoHelper.class) {
                // The URL is removed on failure too, so a later getLogoPath can try again.
                fetching.remove(url);
            }
            Context context = StorageUtils.getContext();
            // arg1 of 0 marks success; without a context no broadcast is sent.
            if (msg.arg1 == 0 && context != null) {
                context.sendBroadcast(new Intent(ACTION_UPDATE_IMAGE).setPackage(context.getPackageName()));
            }
        }
    }
}
