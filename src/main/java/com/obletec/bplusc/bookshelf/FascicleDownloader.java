/*
 * Runs the download of a book split into fascicles. startDownload hands the content to
 * DownloadManager. FetchFasciclesTask requests the fascicle list, and the replies arrive on
 * handler, a FascicleHandler. That handler splits the list into purchased items, each subscribed
 * with its own request under one shared batchId, and unpurchased items, shown on a list page. Each
 * subscribe reply becomes a DownloadData in downloadList. Once every purchased item has answered,
 * finishBatch queues them all and reset clears the batch state. Failed requests go through
 * onRequestFailed, which also resets.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.auth.TokenManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.login.session.LoginSession;
import com.obletec.bplusc.presenter.SubscribeFasciclePresenter;
import com.obletec.bplusc.presenter.parser.FascicleParser;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.reader.FascicleItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FascicleDownloader{
	/**
	 * Handed to the login flow when a reply asks for login, so the fascicle list is requested
	 * again after login.
	 */
	public LoginAction fetchTask = new FetchFasciclesTask(this);

	/** 缓存call back对象 */
	DownloadCallback callback;

	/** 批号 */
	long batchId;

	/**
	 * Position given to startDownload, kept together with callback.
	 */
	int position;

	Context context;

	/**
	 * Items marked purchased by splitFascicles; its size is the number of subscribe replies that
	 * completes a batch.
	 */
	List downloadedItems;

	/**
	 * Unpurchased items from splitFascicles, passed to the fascicle list page.
	 */
	List pendingItems;

	/** 已完成章节数  */
	int completedCount;

	/** 下载的章节的列表 */
	List downloadList = new ArrayList();

	/**
	 * Content of the last startDownload call; the fetch, subscribe and failure paths all read its
	 * contentId, fascicles and display fields.
	 */
	DownloadData content;

	BookDatabase database;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds this downloader.
	 */
	Handler handler = new FascicleHandler(this);

	public FascicleDownloader(Context context)
       {
           this.context = context;
           this.database = BookDatabase.getInstance();
       }

	public final void startDownload(DownloadData downloadContent, int pos)
       {
           content = downloadContent;
           position = pos;
           // Mode 2 is passed when the content carries at least one fascicle; mode 1 is passed
           // when the list is empty or null.
           if ((content.fascicles != null) && (content.fascicles.size() > 0))
           {
               DownloadManager.getInstance().startDownload(context, downloadContent, null, 2);
           }
           else
           {
               DownloadManager.getInstance().startDownload(context, downloadContent, null, 1);
           }
       }

    /**
     * 请求失败时重置状态，并暂停已有文件的分册
     */
    final void onRequestFailed()
    {
        // Resetting first sets batchId to 0, so FascicleHandler drops any later subscribe reply
        // that still carries the failed batch's id.
        reset();
        if (callback != null)
        {
            DownloadCallback cb = callback;
            int pos = position;
        }
        // When fascicles exist, the stored record is reloaded and cut down to fascicles with a
        // non-empty file path; only that reduced record is sent a pause.
        if (content.fascicles.size() > 0)
        {
            DownloadData record = database.getDownloadData(content.contentId);
            List fascicles = new ArrayList();
            for (int i = 0; i < record.fascicles.size(); i++)
            {
                DownloadFascicle downloadFascicle = (DownloadFascicle)record.fascicles
                    .get(i);
                if (downloadFascicle.filePath != null
                    && !"".equals(downloadFascicle.filePath))
                {
                    fascicles.add(downloadFascicle);
                }
            }
            // The record's list is swapped for the filtered one, so the pause action never sees
            // fascicles that have no file yet.
            record.fascicles.clear();
            record.fascicles = null;
            record.fascicles = fascicles;
            DownloadManager.getInstance();
            DownloadManager.sendAction(record, DownloadAction.DOWNLOAD_PAUSE);
        }
    }

    /**
     * 为每个分册发送订购请求
     */
    final void subscribeFascicles(String contentId, List items)
    {
        // One timestamp marks every request of this batch; FascicleHandler compares each reply's
        // batch id against it. currentTimeMillis is never -1, so batch_id is always put.
        batchId = System.currentTimeMillis();
        for (int i = 0; i < items.size(); i++)
        {
            String fascicleId = ((FascicleItem)items.get(i)).id;

            DownloadManager.getInstance();
            Bundle bundle = new Bundle();
            if (batchId != -1L)
            {
                bundle.putLong("batch_id", batchId);
            }
            bundle.putString("contentId", contentId);
            bundle.putString("fascicleId", fascicleId);
            bundle.putInt("counter", DownloadManager.getCounter(context));
            // The IMSI is sent only for login types 2 and 5; every other type sends null.
            bundle.putString("simsi",
                LoginInfo.getInstance(context) != null && LoginInfo.getInstance(context).getLoginType() == 2
                    ? TokenManager.getInstance().getImsi()
                    : LoginInfo.getInstance(context).getLoginType() == 5 ? TokenManager.getInstance().getImsi() : null);
            String stoken;
            // The stoken is built from the session key for type 2 and from LoginSession.token for
            // type 5, each with the current counter; other types send null.
            if (LoginInfo.getInstance(context) != null && LoginInfo.getInstance(context).getLoginType() == 2)
            {
                stoken = TokenManager.getInstance().buildStoken(TokenManager.getInstance().getSessionKey(),
                    DownloadManager.getCounter(context));
            }
            else if (LoginInfo.getInstance(context).getLoginType() == 5)
            {
                stoken = TokenManager.getInstance().buildStoken(LoginSession.token,
                    DownloadManager.getCounter(context));
            }
            else
            {
                stoken = null;
            }
            bundle.putString("stoken", stoken);
            bundle.putString("verifyCode", null);
            // The msisdn goes into a header map stored under the bundle key "hesders".
            HashMap map = new HashMap();
            map.put("x-obletec-msisdn", LoginInfo.getMsisdn());
            bundle.putSerializable("hesders", map);
            // Each fascicle gets its own presenter, all bound to the shared handler, so the number
            // of replies equals items.size().
            new SubscribeFasciclePresenter(handler).sendRequest(bundle);
        }
    }

    /**
     * 打开分册列表页面
     */
    final void showFascicleList(List items, DownloadData data)
    {
        // Passes the unpurchased items and the content's id, names, type and charge mode to the
        // list page as extras.
        Intent intent = new Intent(context,
            LocalBookShelfFascicleList.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fascicleInfos",
            (Serializable)items);
        intent.putExtras(bundle);
        intent.putExtra("CONTENT_ID_TAG", data.contentId);
        intent.putExtra("BOOKNAME_TAG", data.contentName);
        intent.putExtra("CONTENT_TYPE_TAG", data.contentType);
        intent.putExtra("NAME_TAG", data.name);
        intent.putExtra("CHARGEMODE", data.chargeMode);
        // From LocalMainActivity the page starts for a result with request code 16, so that
        // activity gets called back when it closes; any other context starts it plainly.
        if (context instanceof LocalMainActivity)
        {
            ((LocalMainActivity) context)
                .startActivityForResult(intent, 16);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    /**
     * 保存订购结果中的分册，并加入待下载列表
     */
    final void handleSubscribeResult(Bundle dataBundle)
    {
        // The reply document is parsed into a DownloadFascicle. That fascicle is tagged with the
        // request's fascicleId and the content id and saved before any download entry is built.
        BookmarkResult result = (BookmarkResult)dataBundle.getSerializable("doc");

        DownloadFascicle fascicle = new FascicleParser(result).parse();
        fascicle.fascicleId = dataBundle.getString("fascicleId");
        fascicle.contentId = content.contentId;
        database.saveFascicle(fascicle);

        // A reply with a null content id is saved but adds nothing to downloadList. Otherwise it
        // becomes a one-fascicle DownloadData with recordType "a", unchecked, and content fields
        // copied from content.
        if (content.contentId != null)
        {
            fascicle.contentId = content.contentId;

            result.getCurrentTime();

            DownloadData data = new DownloadData();
            data.recordType = "a";
            data.chargeMode = content.chargeMode;
            data.contentId = content.contentId;
            data.contentName = content.contentName;
            data.name = content.name;
            data.bigLogo = content.bigLogo;
            data.smallLogo = content.bigLogo;
            data.contentType = content.contentType;
            data.checked = false;
            data.fascicles.add(fascicle);

            // downloadList grows by one entry per reply until finishBatch queues and clears it.
            downloadList.add(data);
        }
    }

    /**
     * 全部订购完成后加入下载队列
     */
    final void finishBatch(List list)
    {
        if (callback != null)
        {
            DownloadCallback cb = callback;
            int pos = position;
        }
        // list is downloadList itself when called from FascicleHandler, so reset must come after
        // this loop; clearing first would queue nothing.
        for (int i = 0; i < list.size(); i++)
        {
            DownloadContentController.getInstance(context).addDownload(
                (DownloadData)list.get(i));
        }
        reset();
    }

	/**
     * 重置状态
     */
    final void reset()
    {
        // Zeroing the count makes the next batch count its replies from scratch, and zeroing
        // batchId makes stale replies mismatch.
        completedCount = 0;
        downloadList.clear();
        batchId = 0;
    }

    /**
     * 按分册的标记分到两个列表中
     */
    final void splitFascicles(List chapters, List fascicles)
    {
        // Null or empty chapters leave both lists as the previous call filled them; otherwise they
        // are created once and cleared for reuse.
        if (chapters != null && chapters.size() != 0)
        {
            if (pendingItems == null)
                pendingItems = new ArrayList();
            else
                pendingItems.clear();
            if (downloadedItems == null)
                downloadedItems = new ArrayList();
            else
                downloadedItems.clear();

            for (Object chapter : chapters)
            {
                // A chapter whose fascicleId has no matching item in the fetched list is skipped
                // and lands in neither list.
                FascicleItem bean = findFascicleItem((DownloadFascicle)chapter, fascicles);
                if (bean != null)
                {
                    // Purchased items go on to be subscribed and downloaded; the rest go to the
                    // list page.
                    if (bean.purchased)
                    {
                        downloadedItems.add(bean);
                    }
                    else
                    {
                        pendingItems.add(bean);
                    }
                }
            }
        }
    }

    /**
     * match fascicle item
     */
    private static FascicleItem findFascicleItem(DownloadFascicle chapter, List fascicles)
    {
        FascicleItem item = null;
        // Linear scan that returns the first item whose id equals the chapter's fascicleId, or
        // null when none does.
        for (int i = 0; i < fascicles.size(); i++)
        {
            FascicleItem temp = (FascicleItem)fascicles.get(i);
            if(temp.id.equals(chapter.fascicleId))
            {
                item = temp;
                break;
            }
        }
        return item;
    }
}
