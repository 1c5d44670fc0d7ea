/*
 * Tests content downloading against a loopback HTTP server that serves a fixed 100000-byte array
 * and records the Range header of every request. The first test stores a paused row whose file
 * already holds 40000 bytes and checks that the download asks only for the rest, rebuilds the
 * whole file, finishes the row and sends the bookshelf refresh broadcast. The second test queues a
 * chapter item whose URL the server does not serve, and expects a failed row that keeps its
 * chapter id. The third test sends a part request for listening and checks the reply's range,
 * total and bytes. awaitState polls the database, because downloads finish on other threads.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.util.StorageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest
{
    /**
     * Filled in setUp. Every response body and every expected file or slice is cut from this one
     * array.
     */
    private final byte[] content = new byte[100000];

    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * it. It holds one entry per request, and "null" when a request had no Range header.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;

    private String base;

    private Application app;

    @Before
    public void setUp() throws Exception
    {
        for (int i = 0; i < content.length; i++)
        {
            // Multiplying by 31 makes neighbouring bytes differ, so a shifted offset shows up in
            // the array comparisons. For example, i = 9 gives 279, which is stored as the byte 23.
            content[i] = (byte) (i * 31);
        }
        // serves content at /book.bin, answering "Range: bytes=N-" and "bytes=N-M" with 206
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book.bin", (HttpExchange ex) -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = 0;
            int to = content.length - 1;
            if (range != null)
            {
                // substring(6) drops "bytes=". "bytes=40000-" splits to ["40000"], because split
                // drops trailing empty strings, so to stays 99999. "bytes=100-199" gives from 100
                // and to 199.
                String[] p = range.substring(6).split("-");
                from = Integer.parseInt(p[0]);
                to = p.length > 1 ? Integer.parseInt(p[1]) : to;
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            }
            // The declared length must match the bytes written: 60000 for "bytes=40000-" and 100
            // for "bytes=100-199".
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            OutputStream out = ex.getResponseBody();
            out.write(content, from, to - from + 1);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Storage is initialised with the test application before any download starts.
        StorageUtils.init(app);
    }

    @After
    public void tearDown()
    {
        server.stop(0);
        DatabaseManager.closeAll();
    }

    /**
     * Polls up to 200 times with 50 ms between tries, which is about 10 seconds. It returns the
     * row as soon as its stored state equals the ordinal of the wanted state, and otherwise fails
     * the test with the state's name.
     */
    private DownloadData awaitState(String contentId, DownloadState state) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            DownloadData row = BookDatabase.getInstance().getDownloadData(contentId);
            if (row.downloadState == state.ordinal())
            {
                return row;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("state " + state + " not reached");
    }

    @Test
    public void pausedDownloadResumesFromStoredSizeWithRange() throws Exception
    {
        File file = new File(app.getFilesDir(), "c1.bin");
        FileOutputStream out = new FileOutputStream(file);
        // Simulates a partial download: the file holds exactly the first 40000 bytes, matching the
        // downloadSize stored below.
        out.write(content, 0, 40000);
        out.close();
        DownloadData data = new DownloadData();
        data.contentId = "c1";
        data.url = base + "/book.bin";
        data.filePath = file.getPath();
        data.downloadSize = 40000;
        data.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
        BookDatabase.getInstance().insert(data);

        // The row is read back from the database, so the download starts from the stored paused
        // state and size.
        DownloadManager.startDownload(app, BookDatabase.getInstance().getDownloadData("c1"), null, 1);

        DownloadData row = awaitState("c1", DownloadState.DOWNLOAD_FINISH);
        // Exactly one request, and it starts at the stored size, so nothing is fetched twice.
        assertEquals(Arrays.asList("bytes=40000-"), ranges);
        // The 40000 bytes kept plus the 60000 bytes appended must equal the full content.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(content.length, row.downloadSize);
        assertEquals(content.length, row.size);
        assertEquals("100.0", row.progress);
        // Runs the work posted to the main looper, so a broadcast sent from there is recorded
        // before the intents are read.
        ShadowLooper.idleMainLooper();
        boolean refreshed = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            refreshed |= "refresh_bookshelf_broadcast".equals(intent.getAction());
        }
        assertTrue(refreshed);
    }

    @Test
    public void chapterItemIsRecordedAndFailsOnServerError() throws Exception
    {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("contentID", "c2");
        item.put("chapterID", "ch1");
        // No context is registered for this path, so the local server answers with an error status
        // instead of content.
        item.put("url", base + "/missing.bin");
        ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
        // The keys "contentID", "chapterID" and "url" are the item fields that createDownloadItem
        // reads in this test.
        datas.add(DownloadContentController.createDownloadItem(item, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);

        DownloadContentController.getInstance(app).addDownloadTask(bundle);

        awaitState("c2", DownloadState.DOWNLOAD_FAIL);
        // The failed row can still be found by content id and chapter id together.
        assertEquals("ch1", BookDatabase.getInstance().queryDownload("c2", "ch1").chapterId);
    }

    @Test
    public void listeningPartRequestRepliesWithRangeAndTotal() throws Exception
    {
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The message is copied, because Android recycles a Message after handleMessage
                // returns.
                reply[0] = Message.obtain(msg);
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Range", "bytes=100-199");
        Bundle bundle = new Bundle();
        bundle.putString("url", base + "/book.bin");
        bundle.putSerializable("headers", headers);

        // The Range header travels inside the bundle's "headers" map, and the server records it
        // unchanged.
        new DownloadRequest(handler, DownloadAction.DOWNLOAD_PART_LISTENBOOK).send(bundle);

        // Each pass sleeps and then idles the main looper, so a reply posted to the handler gets
        // delivered. The wait is bounded at about 10 seconds.
        for (int i = 0; i < 200 && reply[0] == null; i++)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bundle data = reply[0].getData();
        assertEquals(0, reply[0].arg2);
        assertEquals("bytes=100-199", data.getString("Range"));
        // The total comes from the server's Content-Range, which reports 100000, not from the 100
        // bytes returned.
        assertEquals("100000", data.getString("downloadSize"));
        assertArrayEquals(Arrays.copyOfRange(content, 100, 200), data.getByteArray("bytes"));
    }
}
