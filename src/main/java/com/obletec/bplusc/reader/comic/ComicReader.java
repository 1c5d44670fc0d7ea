/*
 * Looks up the download row for the requested chapter and decodes its file into bitmaps. It then
 * stacks one ImageView per bitmap in a vertical list inside a ScrollView. readPages first tries
 * the file as a zip of images and, if opening or reading throws IOException, decodes the file as
 * one image instead. When no bitmap decodes, a not-downloaded message takes the place of the list.
 */
package com.obletec.bplusc.reader.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 漫画阅读：显示下载好的一话（extra CONTENT_ID_TAG、CHAPTER_ID_TAG）。文件是图片，或按文件名排序的一组图片
 * 的 zip，自上而下排开。
 */
public class ComicReader extends CMActivity
{
    /** 显示的各页 */
    final List<Bitmap> pages = new ArrayList<Bitmap>();

    /**
     * Every page bitmap is decoded up front and kept in pages for the life of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        String bookName = getIntent().getStringExtra("BOOKNAME_TAG");
        String chapterName = getIntent().getStringExtra("CHAPTER_NAME_TAG");
        setTitleBarText(CodeParser.isEmpty(chapterName) ? bookName : bookName + " " + chapterName);
        DownloadData data = download(getIntent().getStringExtra("CONTENT_ID_TAG"),
            getIntent().getStringExtra("CHAPTER_ID_TAG"));
        FrameLayout content = (FrameLayout) findViewById(R.id.activity_content);
        // A missing download row or a row without a path leaves pages empty, which leads to the
        // message branch below.
        if (data != null && data.filePath != null)
        {
            readPages(data.filePath);
        }
        if (pages.isEmpty())
        {
            TextView empty = new TextView(this);
            empty.setText(R.string.reader_not_downloaded);
            content.addView(empty);
            return;
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Bitmap page : pages)
        {
            ImageView view = new ImageView(this);
            // Lets each image view take its height from the bitmap's aspect ratio, so pages keep
            // their proportions in the vertical list.
            view.setAdjustViewBounds(true);
            view.setImageBitmap(page);
            list.addView(view);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        content.addView(scroll);
    }

    /** 要显示的那一话的下载记录 */
    protected DownloadData download(String contentId, String chapterId)
    {
        return BookDatabase.getInstance().queryDownload(contentId, chapterId);
    }

    private void readPages(String path)
    {
        try
        {
            // A file that is not a zip makes ZipFile throw an IOException (ZipException), which
            // sends control to the single-image fallback.
            ZipFile zip = new ZipFile(path);
            List<String> names = new ArrayList<String>();
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
            {
                ZipEntry entry = e.nextElement();
                // Directory entries hold no image and are skipped; only file entry names are
                // collected.
                if (!entry.isDirectory())
                {
                    names.add(entry.getName());
                }
            }
            // The sort is plain string order, so "10.jpg" comes before "2.jpg"; pages appear in
            // name order, not numeric order.
            Collections.sort(names);
            for (String name : names)
            {
                Bitmap page = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry(name)));
                // Entries that BitmapFactory cannot decode return null and are dropped silently,
                // so the page count can be less than the entry count.
                if (page != null)
                {
                    pages.add(page);
                }
            }
            zip.close();
        }
        catch (IOException notZip)
        {
            // Any IOException lands here, including one raised while reading an entry, and the
            // whole file is then tried as a single image.
            Bitmap page = BitmapFactory.decodeFile(path);
            if (page != null)
            {
                pages.add(page);
            }
            else
            {
                Logger.error("ComicReader", "unreadable " + path);
            }
        }
    }
}
