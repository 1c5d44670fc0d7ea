/*
 * Activity that lets the user walk the storage tree from the storage root and import a .txt file
 * into the shelf. show rebuilds the scrolling list of tappable rows for one directory, and each
 * row carries its File as a tag. onClick either descends into a directory or records the file as a
 * finished download, then closes. The directory last shown stays in a static field across launches
 * until reset clears it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 本地导入：浏览存储卡上的目录和 txt 文件，点文件把它加到书架（本地书）。进入的目录在退出应用
 * （reset）前保留。
 */
public class LocalFileActivity extends CMActivity implements View.OnClickListener
{
    /** 本地导入的书的内容类型 */
    static final String CONTENT_TYPE = "local";

    private static File currentDir;

    private LinearLayout list;

    public static void reset()
    {
        currentDir = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(R.string.local_file_title);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(scroll);
        show(currentDir != null ? currentDir : new File(StorageUtils.getStorageRoot()));
    }

    private void show(File dir)
    {
        currentDir = dir;
        list.removeAllViews();
        // Adds a parent row except at the storage root, so the list cannot climb above it; a path
        // spelled differently from getStorageRoot still gets the row.
        if (dir.getParentFile() != null && !dir.getPath().equals(StorageUtils.getStorageRoot()))
        {
            addItem("..", dir.getParentFile());
        }
        // listFiles returns null when the directory cannot be read, which leaves only the parent
        // row.
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        for (File f : files)
        {
            // Because && binds tighter than ||, this keeps directories that are not hidden plus
            // any entry whose name ends in .txt in any letter case, e.g. notes.TXT.
            if (f.isDirectory() && !f.isHidden() || f.getName().toLowerCase().endsWith(".txt"))
            {
                addItem(f.isDirectory() ? f.getName() + "/" : f.getName(), f);
            }
        }
    }

    private void addItem(String text, File file)
    {
        TextView item = new TextView(this);
        item.setText(text);
        item.setTag(file);
        item.setPadding(24, 24, 24, 24);
        item.setOnClickListener(this);
        list.addView(item);
    }

    @Override
    public void onClick(View view)
    {
        File file = (File) view.getTag();
        if (file.isDirectory())
        {
            show(file);
            return;
        }
        // The id is the type plus the full path, e.g. local:/sdcard/a.txt, so importing the same
        // file twice finds the existing record.
        String contentId = CONTENT_TYPE + ":" + file.getPath();
        if (!BookDatabase.getInstance().containsBook(contentId))
        {
            DownloadData book = new DownloadData();
            book.contentId = contentId;
            book.contentType = CONTENT_TYPE;
            // Drops the last four characters, the .txt suffix, so a.txt is shown as a.
            book.contentName = file.getName().substring(0, file.getName().length() - 4);
            book.filePath = file.getPath();
            book.size = file.length();
            book.downloadSize = file.length();
            // Marked as a finished, fully downloaded record so the shelf can open it at once; the
            // toast and broadcast below run even when the book was already on the shelf.
            book.progress = "100.0";
            book.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
            BookDatabase.getInstance().insert(book);
        }
        Toast.makeText(this, getString(R.string.local_file_imported, file.getName()), Toast.LENGTH_SHORT).show();
        // Limited to this package, so only the app's own receivers get the refresh.
        sendBroadcast(new Intent("refresh_bookshelf_broadcast").setPackage(getPackageName()));
        finish();
    }
}
