/*
 * Queues the playing chapter for download. It reads the player's Track and the book details stored
 * on ListeningBookActivity, builds one item map, and wraps it with createDownloadItem. The item is
 * then submitted in a Bundle under "datas". When offline, or with no track, only a toast is shown.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.os.Bundle;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.service.DownloadContentController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载正在听的一章（在线时的当前码率）
 */
final class DownloadClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    DownloadClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Track track = PlayerManager.getInstance().getPlayer().getTrack();
        // When not online the chapter counts as already downloaded, and a missing track shows the
        // same message.
        if (!activity.isOnline || track == null) {
            Toast.makeText(activity, R.string.listening_chapter_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap item = new HashMap();
        item.put("contentID", activity.contentId);
        item.put("contentName", activity.bookName);
        item.put("authorName", activity.authorName);
        item.put("bigLogo", activity.coverUrl);
        // A null charge mode is sent as "0".
        item.put("chargeMode", activity.chargeMode == null ? "0" : activity.chargeMode);
        // Content type is fixed at "5" for every item queued here.
        item.put("contentType", "5");
        item.put("chapterID", activity.chapterId);
        item.put("chapterName", activity.chapterName);
        // The playing track's online URL is the download source.
        item.put("url", track.getOnlineUrl());
        ArrayList datas = new ArrayList();
        datas.add(DownloadContentController.createDownloadItem(item, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        DownloadContentController.getInstance(activity).addDownloadTask(bundle);
        Toast.makeText(activity, R.string.listening_download_added, Toast.LENGTH_SHORT).show();
    }
}
