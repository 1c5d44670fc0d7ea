package com.obletec.bplusc.reader.listeningbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.stubserver.ListeningRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The listening book against the stub server: book b1 with free chapters c1, c2 (32 and 64 kbit/s)
 * and paid chapter c3. MediaPlayer is Robolectric's, whose media last as long as their bytes at
 * the stream's bytes per millisecond; the streaming player's partial file is the data source
 * "stream".
 */
public abstract class ListeningFixture
{
    static final int SIZE = 100000;

    Application app;
    StubServer server;
    ListeningRequests books;
    ActivityController<ListeningBookActivity> screen;
    ServiceController<PlayerService> service;
    final Map<DataSource, Integer> localFiles = new HashMap<DataSource, Integer>();
    private int startId;

    static byte[] audio(int size, int seed)
    {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
        {
            bytes[i] = (byte) (i * seed);
        }
        return bytes;
    }

    File streamFile()
    {
        return new File(app.getFilesDir().getAbsolutePath() + "com.briremex.client/Books/", "downloadingMedia.dat");
    }

    @Before
    public void setUpListening()
    {
        app = RuntimeEnvironment.getApplication();
        StorageUtils.init(app);
        ButtonDrawables.init(app);
        server = StubServer.startFor(app);
        AbsPresenter.init(app);
        server.state.addUser("reader01", "secret", "13800000001");
        books = server.area(ListeningRequests.class);
        books.addBook("b1", "Book One", "Author");
        books.addChapter("b1", "Volume 1", "c1", "Chapter 1", false, new int[] {32, 64}, audio(SIZE, 7),
            audio(2 * SIZE, 7));
        books.addChapter("b1", "Volume 1", "c2", "Chapter 2", false, new int[] {32, 64}, audio(SIZE, 11),
            audio(2 * SIZE, 11));
        books.addChapter("b1", "Volume 2", "c3", "Chapter 3", true, new int[] {32}, audio(SIZE, 13));
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        DataSource.setFileDescriptorTransform((fd, offset) -> "stream");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long bytes = source.equals(DataSource.toDataSource("stream")) ? streamFile().length()
                : localFiles.get(source);
            return new ShadowMediaPlayer.MediaInfo((int) (bytes / PlayerConstants.bytesPerUnit), 0);
        });
    }

    @After
    public void tearDownListening()
    {
        if (screen != null)
        {
            screen.pause().stop().destroy();
        }
        if (service != null)
        {
            service.destroy();
        }
        PlayerManager.getInstance().setPlaybackViewListener(null);
        PlayerManager.getInstance().registerCallback(null);
        PlayerManager.getInstance().setTimerListener(null);
        server.stop();
    }

    void signIn() throws Exception
    {
        TestWait.signIn(app);
    }

    Intent playerIntent(String contentId, String chapterId)
    {
        return new Intent(app, ListeningBookActivity.class).putExtra("CONTENT_ID_TAG", contentId)
            .putExtra("CHAPTER_ID_TAG", chapterId).putExtra("BOOKNAME_TAG", "Book One");
    }

    /** Opens the player screen over the running service and hands the service its start intents */
    ListeningBookActivity open(Intent intent)
    {
        if (service == null)
        {
            service = Robolectric.buildService(PlayerService.class).create();
        }
        screen = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup();
        deliverServiceIntents();
        return screen.get();
    }

    /** Opens the player on a chapter of b1 and waits until its first 32 kbit/s stream is in and playing */
    ListeningBookActivity playing(String chapterId) throws Exception
    {
        ListeningBookActivity activity = open(playerIntent("b1", chapterId));
        TestWait.until(() -> streamFile().length() == SIZE && player().isPlaying());
        return activity;
    }

    /** Hands the service the start intents sent to it */
    void deliverServiceIntents()
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    ListeningPlayer player()
    {
        return PlayerManager.getInstance().getPlayer();
    }

    /** Runs the main looper for ms of playing time */
    static void play(long ms)
    {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
