/*
 * Lists the finished fascicle downloads of one content, passed in as the "DownloadData" extra, and
 * opens a reader for the chosen one. The list is read from BookDatabase in onCreate and read again
 * in each onResume, so changes made while the activity was hidden show up when it returns. Item
 * clicks go to a FascicleItemClickListener built with this activity. createReaderIntent maps the
 * content type to a comic reader or a listening-book screen.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.fasciclemanagement.FascicleAdapter;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.ui.ButtonDrawables;

import java.util.List;

public class LocalSearchResultFascicleActivity extends CMActivity{

    private ListView listView;

    FascicleAdapter adapter;

    Context context;

    private BookDatabase database;

    /**
     * Content type codes: "2" and "6" open ComicReader, "5" opens ListeningBookActivity.
     */
    private final String typeComic = "2";

    private final String typeAudio = "5";

    private final String typeComicAlt = "6";

    private DownloadData downloadData;
    private List fascicles;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_search_result_fascicle);
        context = this;
        Intent intent = getIntent();
        // The extra must be present, because contentId and contentName are read from it below.
        downloadData = (DownloadData) intent.getSerializableExtra("DownloadData");

        database = BookDatabase.getInstance();
        fascicles = queryFascicles();
        // finish() does not return from onCreate, so the adapter and list view are still set up
        // before the activity closes.
        if (fascicles == null || fascicles.size() == 0)
        {
            finish();
        }
        adapter = new FascicleAdapter(context, fascicles);

        setTitleBarText(downloadData.contentName);

        listView = (ListView) findViewById(R.id.fascicle_list);
        listView.setDivider(ButtonDrawables.getDrawable(R.drawable.channel_navigations_view_divider));
        listView.setDividerHeight(1); // 分割线的高
        listView.setBackgroundColor(ButtonDrawables.getColor(R.color.chapterlist_bg_color));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    private List queryFascicles()
    {
        // Matches rows of this content whose type equals the ordinal of DOWNLOAD_FINISH, ordered
        // by chapter_id. Reordering DownloadState changes which rows match.
        List fascicles = database.query("download.content_id = ? and type = " + DownloadState.DOWNLOAD_FINISH.ordinal(),
            new String[] {downloadData.contentId}, "chapter_id", false);

        return fascicles;
    }

    private AdapterView.OnItemClickListener itemClickListener = new FascicleItemClickListener(this);

    /**
     * 根据内容类型创建阅读或听书页面的Intent，未知类型返回null
     */
    Intent createReaderIntent(DownloadData data)
    {
        Intent intent = null;
        // Any content type other than "2", "5" or "6" returns null, with no extras set.
        if (data.contentType.equals(typeComic) || data.contentType.equals(typeComicAlt))
        {
            intent = new Intent(context, ComicReader.class);
        }
        else if (data.contentType.equals(typeAudio))
        {
            intent = new Intent(context, ListeningBookActivity.class);
        }
        if (intent != null)
        {
            intent.putExtra("CONTENT_ID_TAG", data.contentId);
            // Chapter id and name are skipped only when exactly "", and the chapter number only
            // when -1; a null id or name still gets put.
            if (!"".equals(data.chapterId))
            {
                intent.putExtra("CHAPTER_ID_TAG", data.chapterId);
            }
            if (data.chapterNum != -1)
            {
                intent.putExtra("CHAPTER_NUM_TAG", data.chapterNum);
            }
            if (!"".equals(data.contentName))
            {
                intent.putExtra("BOOKNAME_TAG", data.contentName);
            }
            if (data.bigLogo != null)
            {
                intent.putExtra("BIG_LOGO_TAG", data.bigLogo);
            }
            intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
        }
        return intent;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        fascicles = null;
        fascicles = queryFascicles();
        // A null result keeps the old items; an empty list clears the adapter. Setting the adapter
        // again makes the view redraw from the new items.
        if (fascicles != null)
        {
            adapter.clearItems();
            adapter.setItems(fascicles);
            listView.setAdapter(adapter);
        }
    }
}
