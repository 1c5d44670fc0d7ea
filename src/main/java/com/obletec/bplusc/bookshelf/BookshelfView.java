package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的内容：头部（广告位、最近阅读、会员入口）和书目列表。整理书架时处于编辑模式，头部收起，
 * 点书不再打开。
 */
public final class BookshelfView
{
    /** 用户收起了广告位，书架显示时不再刷新它 */
    public static boolean advertiseHidden = false;

    /** 头部和书目 */
    public View contentView;

    /** 头部：广告位、最近阅读和会员入口 */
    public View headerView;

    /** 可以拖动广告位 */
    public boolean touchEnabled = true;

    /** 正在拖动广告位 */
    public boolean dragging;

    final BookshelfHeaderMemberEntry memberEntry;

    private final BookshelfViewCallback callback;

    private final RecentlyReadBlock recentlyReadBlock;

    private final ListView listView;

    private final ShelfListAdapter adapter;

    private List books = new ArrayList();

    private boolean editMode;

    BookshelfView(CMActivity activity, BookshelfViewCallback callback, RecentlyReadBlock recentlyReadBlock,
        LocalAdvertiseView advertiseView, BookshelfHeaderMemberEntry memberEntry, ShelfEventListener listener)
    {
        this.callback = callback;
        this.recentlyReadBlock = recentlyReadBlock;
        this.memberEntry = memberEntry;
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.addView(advertiseView);
        header.addView(recentlyReadBlock);
        header.addView(memberEntry);
        headerView = header;
        listView = new ListView(activity);
        adapter = new ShelfListAdapter(activity, books, listener);
        listView.setAdapter(adapter);
        advertiseView.listView = listView;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header, new LinearLayout.LayoutParams(-1, -2));
        content.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1f));
        contentView = content;
        reloadBooks();
    }

    /** 放进容器（主界面书架页的 local_content_view） */
    void setContainer(ViewGroup group)
    {
        if (contentView.getParent() != null)
        {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        group.addView(contentView, new ViewGroup.LayoutParams(-1, -1));
    }

    void onResume()
    {
        reloadBooks();
    }

    void onPause()
    {
        dragging = false;
    }

    void onDestroy()
    {
        books.clear();
        adapter.notifyDataSetChanged();
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    void enterEditMode()
    {
        editMode = true;
        touchEnabled = false;
    }

    public void exitEditMode()
    {
        editMode = false;
        touchEnabled = true;
    }

    void restoreHeader()
    {
        headerView.setVisibility(View.VISIBLE);
    }

    /** 从阅读界面回来：阅读进度和记录可能变了 */
    void onReaderClosed()
    {
        refresh();
    }

    /** 书架上正在下载和等待的书都标为暂停 */
    void pauseAllDownloads()
    {
        for (Object o : books)
        {
            BookshelfItem item = (BookshelfItem) o;
            if (item.book.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()
                || item.book.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal())
            {
                item.book.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
                BookDatabase.getInstance().update(item.book);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void refresh()
    {
        reloadBooks();
        recentlyReadBlock.refresh();
    }

    void reload()
    {
        reloadBooks();
    }

    void reloadBooks()
    {
        books = callback.loadBooks();
        adapter.setData(books, true);
        adapter.notifyDataSetChanged();
    }

    void updateBookmarks()
    {
        reloadBooks();
    }

    void updateRecentlyRead()
    {
        recentlyReadBlock.refresh();
    }

    void updateImages()
    {
        adapter.notifyDataSetChanged();
    }

}
