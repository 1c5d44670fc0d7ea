/*
 * Queues downloads and runs them one at a time on a single worker thread, which start() creates
 * when none is working and which exits once the queue is empty. Each task is identified by key().
 * That key finds duplicates and looks up the Handler and fascicle flag registered in start().
 * pause() and pauseAll() reach the running task only through the shared stop field, set under the
 * object lock. fetch() polls that field through stopped() between buffer writes. Every state
 * change goes through setState(), so the table row, the handler message and the broadcast always
 * carry the same state.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载队列：在一个后台线程中逐个下载内容、章节、分册或插件文件到 Books 目录，已下载的字节数
 * 记在 download 表中，再次开始时用 Range 续传。状态变化时更新表、发 refresh_bookshelf_broadcast
 * 广播（带 contentId、chapterId），并给开始下载时传入的 Handler 发消息 20（arg1 0 正常/-1 失败，
 * arg2 状态序号，obj 记录）。
 */
public final class DownloadContentController implements Runnable
{
    /**
     * Also used as the name of the worker thread.
     */
    private static final String TAG = "DownloadContent";

    private static final int MSG_DOWNLOAD = 20;

    /**
     * stop is 0 when nothing is requested; stopped() treats any nonzero value as a request to end
     * the running task.
     */
    private static final int STOP_PAUSE = 1;

    private static final int STOP_DELETE = 2;

    /**
     * Created lazily inside the class-locked getInstance, so callers share one queue and one
     * worker.
     */
    private static DownloadContentController instance;

    /**
     * First in, first out: run() takes from the head and start() appends. It is only touched while
     * holding this object's lock.
     */
    private final LinkedList<DownloadData> queue = new LinkedList<DownloadData>();

    /**
     * Keyed by key(). A later start() with the same key replaces the handler, so messages go to
     * whoever started the task last.
     */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    /** 下载分册的任务 */
    private final Set<String> fascicleTasks = new HashSet<String>();

    /**
     * The task the worker is downloading, or null between tasks. start() and pause() compare
     * against it under the lock.
     */
    private DownloadData current;

    /**
     * Reset to 0 each time run() takes a task, so a request aimed at the previous task cannot stop
     * the next one.
     */
    private int stop;

    /**
     * True from the moment start() creates a worker until run() finds the queue empty. Both sides
     * change it under the lock, so at most one worker exists.
     */
    private boolean working;

    private DownloadContentController()
    {
    }

    public static synchronized DownloadContentController getInstance(Context context)
    {
        // setState(), start() and getCounter() all reach the Android context through StorageUtils,
        // so it is initialised here on first use.
        if (StorageUtils.getContext() == null)
        {
            StorageUtils.init(context);
        }
        if (instance == null)
        {
            instance = new DownloadContentController();
        }
        return instance;
    }

    /**
     * 由章节信息生成下载记录。键：contentID, contentName, authorName, bigLogo, chargeMode,
     * contentType, chapterID, chapterName, url
     */
    public static DownloadData createDownloadItem(HashMap map, int type)
    {
        DownloadData data = new DownloadData();
        data.contentId = (String) map.get("contentID");
        data.contentName = (String) map.get("contentName");
        data.authorName = (String) map.get("authorName");
        data.bigLogo = (String) map.get("bigLogo");
        data.chargeMode = (String) map.get("chargeMode");
        data.contentType = (String) map.get("contentType");
        data.chapterId = (String) map.get("chapterID");
        data.chapterName = (String) map.get("chapterName");
        data.url = (String) map.get("url");
        // Absent keys leave the matching field null. The type number is stored as text, for
        // example 3 becomes "3".
        data.recordType = String.valueOf(type);
        return data;
    }

    /** 加入 "datas" 中的全部记录 */
    public void addDownloadTask(Bundle bundle)
    {
        // The "datas" entry must be a List whose elements are DownloadData. Each one is queued
        // with no handler.
        for (Object data : (List) bundle.getSerializable("datas"))
        {
            addDownload((DownloadData) data);
        }
    }

    public void addDownload(DownloadData data)
    {
        // A record with a non-empty fascicles list is downloaded fascicle by fascicle instead of
        // from its own url.
        start(data, null, !data.fascicles.isEmpty());
    }

    /** 任务的键：地址，没有地址时为书、章和分册 */
    private static String key(DownloadData data)
    {
        // The url wins when present. Without one, contentId "c1", chapterId "ch2" and fascicles f1
        // and f2 give "c1/ch2/f1/f2"; a null chapterId gives "c1/null".
        if (data.url != null)
        {
            return data.url;
        }
        StringBuilder key = new StringBuilder(data.contentId + "/" + data.chapterId);
        for (Object fascicle : data.fascicles)
        {
            key.append('/').append(((DownloadFascicle) fascicle).fascicleId);
        }
        return key.toString();
    }

    /**
     * Linear scan that returns the first queued task with an equal key, optionally removing it
     * through the iterator. Callers hold the lock.
     */
    private DownloadData findQueued(String key, boolean remove)
    {
        for (Iterator<DownloadData> it = queue.iterator(); it.hasNext();)
        {
            DownloadData data = it.next();
            if (key.equals(key(data)))
            {
                if (remove)
                {
                    it.remove();
                }
                return data;
            }
        }
        return null;
    }

    /**
     * 把记录排进队列（状态 WAIT），已在下载或排队时不再加入。新记录写入 download 表；同一本书同一章
     * 已有记录时沿用它的行和已下载的字节
     */
    public synchronized void start(DownloadData data, Handler handler, boolean fascicles)
    {
        String key = key(data);
        // The handler and fascicle flag are recorded before the duplicate check, so calling
        // start() again for a queued task can attach a new handler or switch mode. For the running
        // task, run() has already read the flag.
        if (handler != null)
        {
            handlers.put(key, handler);
        }
        if (fascicles)
        {
            fascicleTasks.add(key);
        }
        else
        {
            fascicleTasks.remove(key);
        }
        if ((current != null && key.equals(key(current))) || findQueued(key, false) != null)
        {
            return;
        }
        // id 0 marks a record not yet in the table. Reusing the row for the same content and
        // chapter lets a restarted download resume from its saved byte count and file path.
        if (data.id == 0)
        {
            DownloadData old = BookDatabase.getInstance().queryDownload(data.contentId, data.chapterId);
            if (old != null)
            {
                data.id = old.id;
                data.downloadSize = old.downloadSize;
                data.filePath = old.filePath;
            }
            else
            {
                BookDatabase.getInstance().insert(data);
            }
        }
        SharedPreferences prefs = StorageUtils.getContext().getSharedPreferences("download", Context.MODE_PRIVATE);
        // Counts every task newly queued; getCounter() reads the same preference. Nothing here
        // lowers it.
        prefs.edit().putInt("counter", prefs.getInt("counter", 0) + 1).commit();
        queue.add(data);
        setState(data, DownloadState.DOWNLOAD_WAIT, 0);
        // Checked under the same lock that run() uses to clear working. A start() that arrives
        // after the worker has found the queue empty therefore sees false and creates a new
        // thread.
        if (!working)
        {
            working = true;
            new Thread(this, TAG).start();
        }
    }

    public int getCounter()
    {
        return StorageUtils.getContext().getSharedPreferences("download", Context.MODE_PRIVATE).getInt("counter", 0);
    }

    /**
     * 暂停（状态 PAUSE）或删除（不再写状态，删掉未下完的文件）一个下载
     */
    public synchronized void pause(DownloadData data, boolean delete)
    {
        String key = key(data);
        // The running task is only flagged. The worker notices on its next stopped() check and
        // writes the pause state or deletes the file itself.
        if (current != null && key.equals(key(current)))
        {
            stop = delete ? STOP_DELETE : STOP_PAUSE;
            return;
        }
        // A queued task is taken out of the queue. Deleting a task that is not running only
        // removes it from the queue, and no state is written for it.
        DownloadData queued = findQueued(key, true);
        if (!delete)
        {
            setState(queued != null ? queued : data, DownloadState.DOWNLOAD_PAUSE, 0);
        }
    }

    /** 暂停全部内容下载，plugins 时暂停全部插件下载（插件记录的 id 为负） */
    public synchronized void pauseAll(boolean plugins)
    {
        for (Iterator<DownloadData> it = queue.iterator(); it.hasNext();)
        {
            DownloadData data = it.next();
            // Plugin records have negative ids. For example, plugins=false pauses every queued
            // task with id 0 or more.
            if ((data.id < 0) == plugins)
            {
                it.remove();
                setState(data, DownloadState.DOWNLOAD_PAUSE, 0);
            }
        }
        if (current != null && (current.id < 0) == plugins)
        {
            stop = STOP_PAUSE;
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            DownloadData data;
            boolean fascicles;
            synchronized (this)
            {
                // Cleared before the empty check so that start() and pause() stop matching the
                // task that just finished.
                current = null;
                if (queue.isEmpty())
                {
                    working = false;
                    return;
                }
                data = queue.removeFirst();
                current = data;
                stop = 0;
                fascicles = fascicleTasks.contains(key(data));
            }
            // Runs outside the lock, so start() and pause() are not blocked during network I/O.
            download(data, fascicles);
        }
    }

    private void download(DownloadData data, boolean fascicles)
    {
        setState(data, DownloadState.DOWNLOAD_STARTING, 0);
        try
        {
            if (fascicles)
            {
                for (Object item : data.fascicles)
                {
                    DownloadFascicle fascicle = (DownloadFascicle) item;
                    // Fascicles whose file already exists are skipped, so a resumed task fetches
                    // only the missing ones.
                    if (fascicle.filePath == null || !new File(fascicle.filePath).exists())
                    {
                        String path = target(data, fascicle.url);
                        if (!fetch(data, fascicle.url, path))
                        {
                            // false means the task was paused or deleted; stopped() has already
                            // handled it, so no finish state is written.
                            return;
                        }
                        fascicle.filePath = path;
                        BookDatabase.getInstance().saveFascicle(fascicle);
                        // The saved byte count belongs to the fascicle just finished. Zeroing it
                        // makes the next fascicle start at byte 0.
                        data.downloadSize = 0;
                    }
                }
            }
            else
            {
                if (data.filePath == null)
                {
                    // The path is chosen once and kept on the record, so a resumed download writes
                    // into the same file.
                    data.filePath = target(data, data.url);
                }
                if (!fetch(data, data.url, data.filePath))
                {
                    return;
                }
            }
            // Set before the finish state so the saved row and the final message both show 100.
            data.progress = "100.0";
            setState(data, DownloadState.DOWNLOAD_FINISH, 0);
        }
        catch (IOException e)
        {
            Log.w(TAG, "download failed: " + data.url, e);
            // Covers a missing url, an HTTP status other than 200 or 206, and I/O failures.
            // Handlers receive arg1 -1.
            setState(data, DownloadState.DOWNLOAD_FAIL, -1);
        }
    }

    private static String target(DownloadData data, String url)
    {
        // Example: contentId "c1", chapterId "7" and a url whose StorageUtils.getFileName is
        // "a.epub" give ".../Books/c1_7_a.epub". Without a chapter the name is "c1_a.epub".
        return StorageUtils.getStorageRoot() + "/com.briremex.client/Books/" + data.contentId + "_"
            + (data.chapterId != null ? data.chapterId + "_" : "") + StorageUtils.getFileName(url);
    }

    /**
     * 下载到文件，从记录的已下载字节续传。被暂停或删除时返回 false
     */
    private boolean fetch(DownloadData data, String url, String path) throws IOException
    {
        if (url == null)
        {
            throw new IOException("no url");
        }
        File file = new File(path);
        // Checked before connecting, so a stop requested during STARTING takes effect without any
        // network traffic.
        if (stopped(data, file))
        {
            return false;
        }
        file.getParentFile().mkdirs();
        // Resumes from the smaller of the recorded count and the file's real size. For example,
        // recorded 5000 with a 3000-byte file sends Range bytes=3000-.
        long done = Math.min(data.downloadSize, file.length());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            if (done > 0)
            {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // 200 means the server ignored the range and is sending the whole file, so writing
            // restarts at 0. 206 keeps the offset.
            if (code == HttpURLConnection.HTTP_OK)
            {
                done = 0;
            }
            else if (code != HttpURLConnection.HTTP_PARTIAL)
            {
                throw new IOException("HTTP " + code);
            }
            String length = connection.getHeaderField("Content-Length");
            // On a 206 reply, Content-Length is only the remaining part. For example, offset 3000
            // plus length 7000 gives a size of 10000. Without the header the size is 0, and
            // progress stays 0 throughout.
            data.size = length == null ? 0 : done + Long.parseLong(length);
            InputStream in = connection.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try
            {
                // Truncates anything past the offset, so after a 200 reply the old contents are
                // dropped before rewriting.
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[8192];
                int percent = -1;
                for (int n; (n = in.read(buffer)) > 0;)
                {
                    // Checked before each write. The buffer just read is discarded when a stop is
                    // found.
                    if (stopped(data, file))
                    {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    data.downloadSize = done;
                    // Whole percent only. For example, 3050 of 10000 gives 30 and progress "30.0".
                    // The row is saved and the handler notified only when that number changes.
                    int p = data.size > 0 ? (int) (done * 100 / data.size) : 0;
                    if (p != percent)
                    {
                        percent = p;
                        data.progress = String.valueOf((float) p);
                        save(data);
                        notify(data, 0);
                    }
                }
            }
            finally
            {
                // Runs on a stop return and on exceptions too, so the file and stream are closed
                // in every case.
                out.close();
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
        return true;
    }

    private boolean stopped(DownloadData data, File file)
    {
        int request;
        synchronized (this)
        {
            // Read under the lock because pause() and pauseAll() write stop from other threads.
            request = stop;
        }
        if (request == STOP_PAUSE)
        {
            setState(data, DownloadState.DOWNLOAD_PAUSE, 0);
        }
        else if (request == STOP_DELETE)
        {
            // Deletion removes the partial file and writes no state. stop stays set until run()
            // takes the next task, so later checks for this task also return true.
            file.delete();
        }
        return request != 0;
    }

    private static void save(DownloadData data)
    {
        // Only rows with a positive id are updated; plugin records and unsaved records (id 0) are
        // never written.
        if (data.id > 0)
        {
            BookDatabase.getInstance().update(data);
        }
    }

    private void notify(DownloadData data, int code)
    {
        Handler handler;
        synchronized (this)
        {
            handler = handlers.get(key(data));
        }
        if (handler != null)
        {
            // arg1 carries the code, arg2 the state ordinal and obj the record. The message is
            // handled on the handler's own thread.
            handler.obtainMessage(MSG_DOWNLOAD, code, data.downloadState, data).sendToTarget();
        }
    }

    private void setState(DownloadData data, DownloadState state, int code)
    {
        // Stored as the enum ordinal, so reordering DownloadState changes what the table and
        // handlers see.
        data.downloadState = state.ordinal();
        save(data);
        notify(data, code);
        StorageUtils.getContext().sendBroadcast(new Intent("refresh_bookshelf_broadcast")
                .putExtra("contentId", data.contentId).putExtra("chapterId", data.chapterId));
    }
}
