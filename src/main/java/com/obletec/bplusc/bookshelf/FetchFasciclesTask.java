/*
 * Login follow-up that requests the complete fascicle list for the downloader's current content;
 * the reply goes to the downloader's handler as a list message.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.FascicleListPresenter;

import java.util.HashMap;

final class FetchFasciclesTask extends LoginAction
{
    final FascicleDownloader manager;

    FetchFasciclesTask(FascicleDownloader downloader)
    {
        super();
        manager = downloader;
    }

    @Override
    public final void execute()
    {
        DownloadManager.getInstance();
        // Reads the content set by startDownload, which must already have run before this action
        // executes.
        String contentId = manager.content.contentId;
        Handler handler = manager.handler;
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // start 1 with count 9999 asks for the list from its first item in one page.
        bundle.putInt("start", 1);
        bundle.putInt("count", 9999);
        HashMap map = new HashMap();
        map.put("x-obletec-msisdn", LoginInfo.getMsisdn());
        bundle.putSerializable("hesders", map);
        new FascicleListPresenter(handler).sendRequest(bundle);
    }

    @Override
    public final void onCancel()
    {
    }
}
