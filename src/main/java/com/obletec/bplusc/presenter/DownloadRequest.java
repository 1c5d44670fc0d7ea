/*
 * Runs a single HTTP download on a new thread for image and listen-book segment actions, and hands
 * every other action to DownloadManager. run applies the optional headers and accepts only 200 or
 * 206. It reads the whole body into memory, then either writes it to the image directory or packs
 * the bytes and the received range into the message data. Any exception sets arg1 and arg2 to -1
 * on the same message. cancel only suppresses the final sendMessage, and start clears that flag
 * again.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 下载请求。DOWNLOAD_IMAGE_HTTP 把 "url" 的图片存到图片目录，DOWNLOAD_PART_LISTENBOOK 按 "headers"
 * 取 "url" 的一段；二者在后台线程中进行，结果发给 Handler：what 为请求种类的序号，arg1/arg2 为 0，
 * 失败时为 -1；图片的数据有 "url"、"path"（obj 也是路径），分段的数据有 "bytes"、"Range"
 * （如 "bytes=0-40959"）和 "downloadSize"（文件总长）。其他种类交给下载服务，参数 "downloadData"。
 */
public class DownloadRequest implements Runnable
{
    private static final String TAG = "DownloadRequest";

    private final Handler handler;

    private final DownloadAction action;

    private Bundle params;

    /**
     * volatile because cancel runs on the caller's thread while run checks the flag on the
     * download thread.
     */
    private volatile boolean cancelled;

    public DownloadRequest(Handler handler, DownloadAction action)
    {
        this.handler = handler;
        this.action = action;
    }

    public void start()
    {
        cancelled = false;
    }

    public void send(Bundle params)
    {
        if (action == DownloadAction.DOWNLOAD_IMAGE_HTTP || action == DownloadAction.DOWNLOAD_PART_LISTENBOOK)
        {
            this.params = params;
            new Thread(this, TAG).start();
        }
        else
        {
            // These actions start no thread and never report back through the handler; null params
            // pass a null DownloadData.
            DownloadManager.sendAction(
                params == null ? null : (DownloadData) params.getSerializable("downloadData"), action);
        }
    }

    /** 取消后不再发出结果；正在进行的读取由下载线程自己读完（HttpURLConnection 不能在连接时从另一线程断开） */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        // what is the action's ordinal. The url is recorded before any network work, so a failed
        // result still names the URL it was for.
        Message msg = Message.obtain(handler, action.ordinal());
        Bundle data = msg.getData();
        String url = params.getString("url");
        data.putString("url", url);
        try
        {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            Map<String, String> headers = (Map<String, String>) params.getSerializable("headers");
            if (headers != null)
            {
                for (Map.Entry<String, String> e : headers.entrySet())
                {
                    c.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = c.getResponseCode();
            // 206 is accepted as well as 200, because a request that sends a Range header is
            // answered with partial content.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
            {
                throw new IOException("HTTP " + code);
            }
            String range = c.getHeaderField("Content-Range");
            byte[] body = read(c.getInputStream());
            c.disconnect();
            if (action == DownloadAction.DOWNLOAD_IMAGE_HTTP)
            {
                // The URL's file name is appended to the image directory, and any missing parent
                // directories are created first.
                File file = new File(StorageUtils.getImageDir() + StorageUtils.getFileName(url));
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(body);
                out.close();
                data.putString("path", file.getPath());
                // obj and "path" carry the same saved file path.
                msg.obj = file.getPath();
            }
            else
            {
                // Content-Range: bytes 0-40959/123456
                long total = body.length;
                // Without a usable Content-Range the whole body counts as the range: 40960 bytes
                // give "bytes=0-40959" and a total of 40960.
                String received = "bytes=0-" + (body.length - 1);
                if (range != null && range.startsWith("bytes ") && range.indexOf('/') > 0)
                {
                    // substring(6, indexOf('/')) drops the leading "bytes " and stops at the
                    // slash, and the text after the slash becomes the total file length.
                    received = "bytes=" + range.substring(6, range.indexOf('/'));
                    total = Long.parseLong(range.substring(range.indexOf('/') + 1));
                }
                data.putByteArray("bytes", body);
                data.putString("Range", received);
                data.putString("downloadSize", String.valueOf(total));
            }
        }
        catch (Exception e)
        {
            // Reached for any failure, including a bad status, a missing url or a failed file
            // write. The message keeps "url" and is still sent.
            Log.w(TAG, action + " " + url, e);
            msg.arg1 = -1;
            msg.arg2 = -1;
        }
        // Failures are reported too, unless cancel was called before this point.
        if (!cancelled && handler != null)
        {
            handler.sendMessage(msg);
        }
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the end of the stream, collecting every chunk in memory.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
