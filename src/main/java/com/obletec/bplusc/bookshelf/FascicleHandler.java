/*
 * Handles FascicleDownloader's replies on the handler's thread. Message what 23 carries the
 * fascicle list, 24 a single subscribe reply, and 20 is also recognized. arg1 holds the result
 * code, which the switch checks before any of these is handled. A list reply splits the items,
 * subscribes the purchased ones and opens the page for the rest. Subscribe replies are counted
 * until every purchased item has answered, and then the batch is finished.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.login.AccountNotice;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.nativerequest.subscribeFascicle;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.util.ErrorMessages;

import java.util.List;

final class FascicleHandler extends Handler
{
    final FascicleDownloader manager;

    FascicleHandler(FascicleDownloader downloader)
    {
        super();
        manager = downloader;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        int resultcode = msg.arg1;

        // Stale subscribe replies are dropped before their result code is read, so a failure from
        // an old batch cannot reset the current one. For example, a reply with batch id T1 is
        // ignored once a new batch has set batchId to T2.
        if (msg.what == 24)
        {
            Bundle bundle = msg.getData();
            subscribeFascicle req = (subscribeFascicle)bundle.getSerializable("reqInfo");
            if (req.getBatchId() != manager.batchId)
            {
                return;
            }
        }

        switch (resultcode)
        {
            // -1 and -2 fail the batch and show a message. 0 and 2022 continue. 7071 logs in and
            // fetches again. 7187 fails the batch and shows the account notice. Any other code
            // fails silently.
            case -2:
            case -1:
                manager.onRequestFailed();
                Toast.makeText(manager.context, ErrorMessages.getMessage(String.valueOf(resultcode)),
                    Toast.LENGTH_SHORT).show();
                return;
            case 0:
            case 2022:
                break;
            case 7071:
                // 登录后重新获取分册列表
                LoginHelper.login(manager.context, manager.fetchTask);
                return;
            case 7187:
                manager.onRequestFailed();
                AccountNotice.show(manager.context);
                return;
            default:
                manager.onRequestFailed();
                return;
        }

        if (msg.what == 20)
        {
            if (manager.callback != null)
            {
                DownloadCallback cb = manager.callback;
                int pos = manager.position;
            }
        }
        else if (msg.what == 23)
        {
            // Only code 0 continues here; 2022 passes the switch but then shows its message and
            // stops. For subscribe replies, 2022 goes on like 0.
            if (resultcode != 0)
            {
                Toast.makeText(manager.context, ErrorMessages.getMessage(String.valueOf(resultcode)),
                    Toast.LENGTH_SHORT).show();
                return;
            }

            Bundle data = msg.getData();
            BookmarkResult bmResult = (BookmarkResult)data
                .getSerializable("doc");

            List fascicles = null;
            if (bmResult != null)
            {
                fascicles = DownloadManager.getInstance()
                    .parseFascicles(bmResult);
            }
            // A missing document, an unparsed list or no current content ends handling without any
            // message.
            if (fascicles == null || manager.content == null)
            {
                return;
            }

            manager.splitFascicles(manager.content.fascicles, fascicles);

            // A single list reply can do both: subscribe the purchased items and open the page for
            // the unpurchased ones.
            if (manager.downloadedItems != null
                && manager.downloadedItems.size() > 0)
            {
                manager.subscribeFascicles(manager.content.contentId, manager.downloadedItems);
            }

            if (manager.pendingItems != null
                && manager.pendingItems.size() > 0)
            {
                manager.showFascicleList(manager.pendingItems, manager.content);
            }
        }
        else if (msg.what == 24)
        {
            manager.handleSubscribeResult(msg.getData());

            // The batch completes when every subscribed (purchased) fascicle has replied.
            manager.completedCount++;
            // With three purchased items, the third reply brings the count to 3, equal to the list
            // size, and finishBatch runs. splitFascicles must not refill downloadedItems while
            // replies are still outstanding.
            if (manager.completedCount == manager.downloadedItems
                .size())
            {
                manager.finishBatch(manager.downloadList);
            }
        }
    }
}
