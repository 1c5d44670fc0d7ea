/*
 * Maps download requests onto the Context-scoped DownloadContentController. startDownload passes a
 * numeric mode, sendAction turns each DownloadAction into start, pause or pauseAll, and getCounter
 * reads the controller's count. A delete is sent as pause with true as its second argument, and
 * the plugin pause-all as pauseAll(true). parseFascicles stands apart: it reads the fascicle nodes
 * of a server reply into FascicleItem objects.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.reader.FascicleItem;
import com.obletec.bplusc.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载的入口：把开始、暂停、删除交给 DownloadContentController
 */
public final class DownloadManager
{
    private static final DownloadManager instance = new DownloadManager();

    private DownloadManager()
    {
    }

    public static DownloadManager getInstance()
    {
        return instance;
    }

    /**
     * @param handler 收下载进度的消息，可为 null
     * @param mode 1 下载内容文件，2 下载它的分册
     */
    public static void startDownload(Context context, DownloadData data, Handler handler, int mode)
    {
        // Only mode 2 selects the fascicle download; any other value, not just 1, downloads the
        // content file.
        DownloadContentController.getInstance(context).start(data, handler, mode == 2);
    }

    public static void sendAction(DownloadData data, DownloadAction action)
    {
        // Takes the StorageUtils Context, so callers of this method pass none.
        DownloadContentController controller = DownloadContentController.getInstance(StorageUtils.getContext());
        switch (action)
        {
            // Start actions pass a null handler, so this path delivers no progress messages to a
            // caller.
            case DOWNLOAD_START:
                controller.start(data, null, false);
                break;
            case DOWNLOAD_START_FASCICLE:
                controller.start(data, null, true);
                break;
            // Single pause and plugin pause share the same call.
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_PLUGIN_PAUSE:
                controller.pause(data, false);
                break;
            case DOWNLOAD_ALL_PAUSE:
                controller.pauseAll(false);
                break;
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
                controller.pauseAll(true);
                break;
            // Delete goes through pause with true as the second argument.
            case DOWNLOAD_DELETE:
                controller.pause(data, true);
                break;
            // Any other action, such as DOWNLOAD_IMAGE_HTTP, is ignored here.
            default:
                break;
        }
    }

    /** 已开始的下载数 */
    public static int getCounter(Context context)
    {
        return DownloadContentController.getInstance(context).getCounter();
    }

    /** 分册列表的回复中的各册（FascicleItem） */
    public List parseFascicles(BookmarkResult result)
    {
        List<FascicleItem> items = new ArrayList<FascicleItem>();
        List<ResultNode> nodes = result.getNodes("Response.GetFascicleListRsp.Fascicle");
        // A reply without the Fascicle path gives an empty list instead of failing.
        for (ResultNode node : nodes == null ? new ArrayList<ResultNode>() : nodes)
        {
            FascicleItem item = new FascicleItem();
            // Each child is read with get(0), which assumes every Fascicle node has fascicleId,
            // name and purchased children.
            item.id = node.getNodes("fascicleId").get(0).getValue();
            item.name = node.getNodes("name").get(0).getValue();
            // Only the exact text "true" counts as purchased; any other value, including "TRUE",
            // gives false.
            item.purchased = "true".equals(node.getNodes("purchased").get(0).getValue());
            items.add(item);
        }
        return items;
    }
}
