/*
 * Turns a welcome-info reply into WelcomeItem objects and starts one image download for each item
 * whose local file is missing. A counter of pending downloads is set from that count. A Handler on
 * the caller's Looper decrements it for each message it receives. When it reaches zero, or at once
 * when nothing is missing, message 1 goes to the caller's handler. waiting is an instance field,
 * so one parser should run one parse at a time.
 */
package com.obletec.bplusc.httpservice.block.parser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.WelcomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析欢迎图的回复，并把还没有的图片下载到图片目录；全部图片到齐后给 handler 发消息 1
 */
public final class WelcomeInfoParser
{
    private static final String RSP = "Response.GetWelcomeInfoRsp.";

    /** 图片都到齐时发给它消息 1 */
    private final Handler handler;

    private int waiting;

    public WelcomeInfoParser(Handler handler)
    {
        this.handler = handler;
    }

    public static String getPollingType(BookmarkResult data)
    {
        return data.getValue(RSP + "pollingType");
    }

    public static String getPollingTime(BookmarkResult data)
    {
        return data.getValue(RSP + "pollingTime");
    }

    public ArrayList parse(BookmarkResult data)
    {
        ArrayList<WelcomeItem> items = new ArrayList<WelcomeItem>();
        // A reply with no Welcome list returns an empty list and sends no message 1.
        List<ResultNode> nodes = data.getNodes(RSP + "WelcomeList.Welcome");
        if (nodes == null)
        {
            return items;
        }
        List<WelcomeItem> missing = new ArrayList<WelcomeItem>();
        for (ResultNode node : nodes)
        {
            WelcomeItem item = new WelcomeItem();
            item.onlineUrl = ChapterInfoParser.text(node, "imageUrl");
            // The local path is the image directory plus the file name taken from the image
            // address, so the same address always maps to the same file and is not fetched again
            // once it exists.
            item.imagePath = StorageUtils.getImageDir() + StorageUtils.getFileName(item.onlineUrl);
            item.showType = ChapterInfoParser.text(node, "showType");
            item.detailUrl = ChapterInfoParser.text(node, "detailUrl");
            item.shareText = ChapterInfoParser.text(node, "shareText");
            items.add(item);
            if (!StorageUtils.fileExists(item.imagePath))
            {
                missing.add(item);
            }
        }
        // Set before any request is sent, so each reply is counted against the full number of
        // missing images.
        waiting = missing.size();
        if (waiting == 0)
        {
            // With nothing missing, message 1 is sent right away and the loop below sends no
            // requests.
            handler.sendEmptyMessage(1);
        }
        // Runs on the same Looper as handler, so decrements happen one at a time on that thread.
        Handler imageHandler = new Handler(handler.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any message counts. Example: with 3 missing images, the third message takes
                // waiting from 1 to 0 and sends message 1.
                if (--waiting == 0)
                {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        for (WelcomeItem item : missing)
        {
            Bundle bundle = new Bundle();
            bundle.putString("url", item.onlineUrl);
            // Only the image address goes into the bundle, under the key url.
            new DownloadRequest(imageHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP).send(bundle);
        }
        return items;
    }
}
