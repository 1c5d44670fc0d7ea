/*
 * Shows a book's chapter list in a ChapterListView built from the launching intent. It starts
 * whatever activity the view hands back through onListenIntent and ignores the start and stop
 * callbacks.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.listeningbook.ChapterListView;

/**
 * 一本书的章节目录界面（启动参数 CONTENT_ID_TAG、BOOK_NAME_TAG、CHAPTER_ID_TAG 等）；选中的听书章节
 * 在听书播放界面中打开
 */
public class BookChapterList extends CMActivity implements PlaybackListener {
    private ChapterListView chapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapterList = new ChapterListView(this);
        setContentView(chapterList);
        // The view reads its parameters from the intent that started this screen.
        chapterList.loadChapters(getIntent());
    }

    @Override
    public void onListenStart() {
    }

    @Override
    public void onListenIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onListenStop() {
    }

    @Override
    protected void onDestroy() {
        // Releases the view before the activity is torn down.
        chapterList.release();
        super.onDestroy();
    }
}
