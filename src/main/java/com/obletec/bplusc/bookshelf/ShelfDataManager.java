/*
 * Builds the shelf list from two sources and picks the reader for an entry. loadBooks reads
 * download rows newest first by _id, then appends shelf reading records newest first by time. A
 * shared id set makes each content id appear once, and download rows win over reading records.
 * readerIntent maps the status that loadBooks set, and for other statuses the content type, to an
 * activity intent.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 书架上的书：下载记录（下载完成的为 3，未完成的为 2，本地导入的为 4），以及不在其中的阅读记录（1）；
 * 一本书只出现一次，新近的在前
 */
public final class ShelfDataManager
{
    private Context context;

    public ShelfDataManager(Context context)
    {
        this.context = context;
    }

    public List loadBooks()
    {
        List<BookshelfItem> items = new ArrayList<BookshelfItem>();
        Set<String> ids = new HashSet<String>();
        for (DownloadData data : BookDatabase.getInstance().query(null, null, "_id DESC"))
        {
            // Rows with a null id are skipped; for repeated ids, such as per-chapter rows, only
            // the row with the highest _id is kept.
            if (data.contentId != null && ids.add(data.contentId))
            {
                BookshelfItem item = new BookshelfItem();
                item.book = data;
                // Imported files get 4 whatever their state; e.g. a type-1 download with state
                // DOWNLOAD_FINISH becomes 3, and any other state gives 2.
                item.status = LocalFileActivity.CONTENT_TYPE.equals(data.contentType) ? 4
                    : data.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal() ? 3 : 2;
                items.add(item);
            }
        }
        for (DownloadData record : ReadRecordManager.getInstance(context).getRecords(true))
        {
            // HashSet accepts null, so a reading record with a null id passes the first time and
            // at most one such record is kept.
            if (ids.add(record.contentId))
            {
                BookshelfItem item = new BookshelfItem();
                item.book = record;
                item.status = 1;
                items.add(item);
            }
        }
        return items;
    }

    public int getBookCount()
    {
        // Runs a full load just to count, so it costs the same queries as loadBooks.
        return loadBooks().size();
    }

    public void release()
    {
        context = null;
    }

    /**
     * 打开书架上一本书的阅读界面：本地书用本地阅读，其余按内容类型（2、6 漫画，3 杂志，5 听书，其他图书）；
     * 还在下载的书没有可打开的界面，返回 null
     */
    public static Intent readerIntent(Context context, BookshelfItem item)
    {
        DownloadData book = item.book;
        Intent intent;
        if (item.status == 4)
        {
            intent = new Intent(context, LocalBookReader.class);
            intent.putExtra(LocalBookReader.KEY_OPEN_MODE, LocalBookReader.MODE_LOCAL_FILE);
            intent.putExtra(LocalBookReader.KEY_FILE_PATH, book.filePath);
            return intent;
        }
        // Unfinished downloads give null; LocalShelfEventListener shows a toast for this case.
        if (item.status == 2)
        {
            return null;
        }
        // Only status 1 and 3 entries reach here; e.g. contentType 6 opens ComicReader, and an
        // unknown or null type opens BookReader.
        if ("2".equals(book.contentType) || "6".equals(book.contentType))
        {
            intent = new Intent(context, ComicReader.class);
        }
        else if ("3".equals(book.contentType))
        {
            intent = new Intent(context, MagazineReader.class);
        }
        else if ("5".equals(book.contentType))
        {
            intent = new Intent(context, ListeningBookActivity.class);
        }
        else
        {
            intent = new Intent(context, BookReader.class);
        }
        // Every reader below gets the same extras; PATH is null for reading records, since
        // getRecords never sets filePath.
        intent.putExtra("CONTENT_ID_TAG", book.contentId);
        intent.putExtra("CHAPTER_ID_TAG", book.chapterId);
        intent.putExtra("CHAPTER_NAME_TAG", book.chapterName);
        intent.putExtra("BOOKNAME_TAG", book.contentName);
        intent.putExtra("BIG_LOGO_TAG", book.bigLogo);
        intent.putExtra("PATH", book.filePath);
        intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
        return intent;
    }
}
