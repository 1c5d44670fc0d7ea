/*
 * Tests BookDatabase and ReadRecordStore on Robolectric. Each test seeds rows through a row helper
 * that inserts at once, then queries the same singleton. Query where-clauses are raw SQL fragments
 * in which the type column holds a DownloadState ordinal. StorageUtils is set up before each test,
 * and DatabaseManager.closeAll runs after it.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest
{
    private final BookDatabase db = BookDatabase.getInstance();

    @Before
    public void setUp()
    {
        StorageUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    /**
     * Every row is a comic (content type "2") whose state is stored as its ordinal; a null chapter
     * marks a book without chapters.
     */
    private DownloadData row(String contentId, String chapterId, DownloadState state)
    {
        DownloadData data = new DownloadData();
        data.contentId = contentId;
        data.chapterId = chapterId;
        data.contentType = "2";
        data.downloadState = state.ordinal();
        db.insert(data);
        return data;
    }

    @Test
    public void callersWhereClausesSelectByStateAndUpdateRoundTrips()
    {
        row("comic", "2", DownloadState.DOWNLOAD_FINISH);
        row("comic", "1", DownloadState.DOWNLOAD_FINISH);
        row("comic", "3", DownloadState.DOWNLOAD_WAIT);
        row("book", null, DownloadState.DOWNLOAD_STARTING);

        // the shelf's unfinished list, then the start-up pause of stale downloads
        List<DownloadData> unfinished = db.query("type <> 3 ", null, "chapter_id", false);
        assertEquals(2, unfinished.size());
        for (DownloadData data : unfinished)
        {
            data.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
            db.update(data);
        }
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), db.getDownloadData("book").downloadState);
        // update finds a row by content and chapter, so the chapter-3 row is paused while the two
        // finished chapters stay finished.
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), db.queryDownload("comic", "3").downloadState);

        // the finished fascicles of one book, ordered by chapter
        List<DownloadData> finished = db.query("download.content_id = ? and type = "
            + DownloadState.DOWNLOAD_FINISH.ordinal(), new String[] {"comic"}, "chapter_id", false);
        assertEquals(2, finished.size());
        assertEquals("1", finished.get(0).chapterId);
        assertEquals("2", finished.get(1).chapterId);
        // The book was stored with a null chapter, so looking it up under chapter "1" finds
        // nothing.
        assertNull(db.queryDownload("book", "1"));
    }

    @Test
    public void fasciclesAreLoadedWithTheirRecord()
    {
        row("vol", null, DownloadState.DOWNLOAD_WAIT);
        DownloadFascicle fascicle = new DownloadFascicle();
        fascicle.contentId = "vol";
        fascicle.fascicleId = "f1";
        fascicle.url = "http://127.0.0.1/f1";
        db.saveFascicle(fascicle);
        fascicle.filePath = "/tmp/f1";
        // Saving the same fascicle a second time updates it rather than adding one, so one entry
        // remains, with the later path.
        db.saveFascicle(fascicle);

        DownloadData data = db.getDownloadData("vol");
        assertTrue(data.isFascicle);
        assertEquals(1, data.fascicles.size());
        assertEquals("/tmp/f1", ((DownloadFascicle) data.fascicles.get(0)).filePath);
        assertFalse(db.containsBook("other"));
    }

    @Test
    public void savingAReadRecordKeepsTheValuesItDoesNotGive()
    {
        ReadRecordStore store = ReadRecordStore.getInstance();
        store.addBook("b1", "Name", "p1", "", "", "cover", 0, "0%", "Author", 0, 1);
        store.updateBookmarkId("b1", "m9");
        // The null arguments keep the stored values, so the bookmark id m9 survives while the
        // chapter becomes ch4.
        store.saveRecord("b1", null, 5, "ch4", null, null, null, 1200, "40.0%", null, 0);

        assertTrue(store.contains("b1"));
        assertEquals("m9", store.getBookmark("b1").bookmarkId);
        assertEquals("ch4", store.getBookmark("b1").chapterId);
        assertNull(store.getBookmark("b2"));
        // A read record's bookmark id is kept in ReadRecordStore only and never reaches
        // LocalBookmarkDb.
        assertNull(LocalBookmarkDb.getInstance().getBookmarkId("b1"));
    }
}
