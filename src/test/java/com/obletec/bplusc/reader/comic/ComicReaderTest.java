/*
 * Checks that the comic and magazine readers show pages from downloaded files recorded in the book
 * database, and that the comic reader falls back to a text view when no download exists. The test
 * writes a zip with two image entries and a single image file into the app's files directory, then
 * records both as finished downloads. It then builds each reader from an intent that carries the
 * content id. pagesOf finds the page views inside activity_content, which holds a ScrollView
 * wrapping a LinearLayout.
 */
package com.obletec.bplusc.reader.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ComicReaderTest {
    @After
    public void tearDown() {
        // activityList is static, so clearing it keeps activities built here out of later tests in
        // the same JVM.
        CMActivity.activityList.clear();
    }

    /**
     * Adds a download row that points a content and chapter pair at a local file. State 3 is the
     * same value the listening tests wait for once a download has finished.
     */
    private static void record(String contentId, String chapterId, String path) {
        DownloadData data = new DownloadData();
        data.contentId = contentId;
        data.chapterId = chapterId;
        data.filePath = path;
        data.downloadState = 3;
        BookDatabase.getInstance().insert(data);
    }

    @Test
    public void downloadedComicAndMagazineShowTheirPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtils.init(context);
        // Every page uses the same image bytes, so the test checks only the number and type of
        // page views.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/button_background.png").toPath());
        File zip = new File(context.getFilesDir(), "comic.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entries are written as p2 then p1, but the test asserts only the count of two, not the
        // order.
        for (String name : new String[] {"p2.png", "p1.png"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(png);
            out.closeEntry();
        }
        out.close();
        File page = new File(context.getFilesDir(), "mag.png");
        Files.write(page.toPath(), png);
        record("c1", "ch1", zip.getPath());
        // The magazine row has no chapter id, which matches its intent below carrying only
        // CONTENT_ID_TAG.
        record("m1", null, page.getPath());

        ComicReader comic = Robolectric.buildActivity(ComicReader.class, new Intent()
                .putExtra("CONTENT_ID_TAG", "c1").putExtra("CHAPTER_ID_TAG", "ch1")
                .putExtra("BOOKNAME_TAG", "漫画").putExtra("CHAPTER_NAME_TAG", "第1话")).setup().get();
        // The title is the book name and the chapter name joined by one space.
        assertEquals("漫画 第1话", ((TextView) comic.findViewById(R.id.title_bar_text)).getText().toString());
        assertEquals(2, pagesOf(comic).getChildCount());
        assertTrue(pagesOf(comic).getChildAt(0) instanceof ImageView);

        // pagesOf takes a ComicReader, so MagazineReader must extend it and use the same page
        // nesting.
        MagazineReader magazine = Robolectric.buildActivity(MagazineReader.class,
                new Intent().putExtra("CONTENT_ID_TAG", "m1")).setup().get();
        assertEquals(1, pagesOf(magazine).getChildCount());

        // No row exists for "none", so activity_content holds a TextView instead of the scroll
        // view of pages.
        ComicReader missing = Robolectric.buildActivity(ComicReader.class,
                new Intent().putExtra("CONTENT_ID_TAG", "none")).setup().get();
        assertTrue(((FrameLayout) missing.findViewById(R.id.activity_content)).getChildAt(0) instanceof TextView);
    }

    /**
     * Depends on the nesting activity_content, then ScrollView, then LinearLayout. Any change to
     * that layout makes these casts fail.
     */
    private static LinearLayout pagesOf(ComicReader reader) {
        ViewGroup content = (ViewGroup) reader.findViewById(R.id.activity_content);
        return (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
    }
}
