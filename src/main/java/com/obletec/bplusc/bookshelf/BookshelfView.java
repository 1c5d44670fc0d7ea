/*
 * Builds the shelf page in code: a vertical header holding the advertise view, recently-read
 * block, member entry and folder bar, then the book list filling the rest, then the manage bar,
 * which is shown only in edit mode. Each reloadBooks fetches books through BookshelfViewCallback,
 * clears the choices, rereads folders from ReadRecordManager and redraws the folder bar. While
 * alive, this view is the static NewFolderDialog.listener; onDestroy clears it.
 */
package com.obletec.bplusc.bookshelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.bookshelf.folder.NewFolderDialog;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的内容：头部（广告位、最近阅读、会员入口）和书目列表。整理书架时处于编辑模式，头部收起，
 * 点书勾选它，底部的按钮删除勾选的书或把它们移出分组。头部下方的分组栏列出各分组和其中的书数，
 * 分组操作（FolderListenerAdapter）完成后更新。
 */
public final class BookshelfView implements FolderCallback, View.OnClickListener
{
    /** 分组变化的通知 */
    public interface FolderListener
    {
        void onFolderChanged();
    }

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

    /**
     * Replaced by a new list on every reload; the adapter gets the new list through setData.
     */
    private List books = new ArrayList();

    private boolean editMode;

    /** 整理书架时底部的删除和移出分组按钮 */
    private final View manageBar;

    /** 分组栏：每个分组一项 */
    final LinearLayout folderBar;

    /** 分组名 */
    List folders = new ArrayList();

    /** 分组变化时通知，可为 null */
    FolderListener folderCallback;

    /**
     * The given views are added here as children, so none of them may already have a parent, or
     * addView throws.
     */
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
        folderBar = new LinearLayout(activity);
        header.addView(folderBar);
        headerView = header;
        listView = new ListView(activity);
        adapter = new ShelfListAdapter(activity, books, listener);
        listView.setAdapter(adapter);
        advertiseView.listView = listView;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 makes the list take whatever space is left below the header
        // and above the manage bar.
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        manageBar = LayoutInflater.from(activity).inflate(R.layout.shelf_manage_bar, content, false);
        manageBar.findViewById(R.id.shelf_manage_delete).setOnClickListener(this);
        manageBar.findViewById(R.id.shelf_manage_reset).setOnClickListener(this);
        content.addView(manageBar);
        contentView = content;
        // NewFolderDialog reports through this static field, so only the most recently built shelf
        // view receives folder changes.
        NewFolderDialog.listener = new FolderListenerAdapter(this);
        // Fills the list and the folder bar before the view is first shown.
        reloadBooks();
    }

    /** 放进容器（主界面书架页的 local_content_view） */
    void setContainer(ViewGroup group)
    {
        // A view can have only one parent, so it is detached from its old container first, or
        // addView would throw.
        if (contentView.getParent() != null)
        {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        group.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void onResume()
    {
        reloadBooks();
    }

    void onPause()
    {
        // A drag cannot survive the page going to the background.
        dragging = false;
    }

    void onDestroy()
    {
        NewFolderDialog.listener = null;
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
        // Dragging the advertise view is off while books are being chosen.
        touchEnabled = false;
        showChoice(true);
    }

    public void exitEditMode()
    {
        editMode = false;
        touchEnabled = true;
        showChoice(false);
    }

    /** 整理书架时每行显示勾选框，底部显示按钮；进出时勾选都清空 */
    private void showChoice(boolean shown)
    {
        adapter.editMode = shown;
        adapter.chosen.clear();
        adapter.notifyDataSetChanged();
        manageBar.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** 整理书架时点了一本书：勾选或取消 */
    void toggle(BookshelfItem item)
    {
        // remove returns false when the item was not chosen, so one call switches the item either
        // way.
        if (!adapter.chosen.remove(item))
        {
            adapter.chosen.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /** 底部的按钮：删除勾选的书（先确认），或把它们移出分组；完成后书架刷新 */
    @Override
    public void onClick(View v)
    {
        BookshelfActions actions = new BookshelfActions(v.getContext(), this);
        // A copy, so the list handed to the actions does not change when a later reload clears the
        // chosen set.
        List chosen = new ArrayList(adapter.chosen);
        if (v.getId() == R.id.shelf_manage_delete)
        {
            actions.showBatchConfirm(chosen, v.getContext().getString(R.string.delete_chosen_books));
        }
        else
        {
            // Any other button, here the shelf_manage_reset one, moves the chosen books out of
            // their folders.
            actions.resetBooks(chosen);
        }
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
            // Download states are stored as enum ordinals, so the checks compare ordinal values.
            if (item.book.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()
                || item.book.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal())
            {
                item.book.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
                // Each changed book is written back, so the paused state lasts after a reload.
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
        // 重新读出的书是新的对象，原来的勾选不再对应
        adapter.chosen.clear();
        adapter.notifyDataSetChanged();
        // Folders are reread before the bar is redrawn, because updateFolderViews counts the books
        // under each folder name.
        resetFolderState();
        updateFolderViews(this);
    }

    /** 重新读取分组 */
    void resetFolderState()
    {
        folders = ReadRecordManager.getInstance(contentView.getContext()).getFolders();
    }

    void refreshShelf()
    {
        reloadBooks();
    }

    /** 分组操作取消了：分组没有变，分组栏照旧显示 */
    void cancelFolderOperation()
    {
        updateFolderViews(this);
    }

    /** 按分组和书架上的书重画分组栏，没有分组时不显示 */
    static void updateFolderViews(BookshelfView view)
    {
        view.folderBar.removeAllViews();
        for (Object folder : view.folders)
        {
            int count = 0;
            for (Object o : view.books)
            {
                // A book counts when its folderName equals the folder; for example, folders [A, B]
                // with books in A, A and in no folder show A 2 and B 0.
                if (folder.equals(((BookshelfItem) o).book.folderName))
                {
                    count++;
                }
            }
            TextView folderView = new TextView(view.contentView.getContext());
            folderView.setText(view.contentView.getContext().getString(R.string.folder_item, folder, count));
            // Padding values are in pixels.
            folderView.setPadding(16, 8, 16, 8);
            view.folderBar.addView(folderView);
        }
        view.folderBar.setVisibility(view.folders.isEmpty() ? View.GONE : View.VISIBLE);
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
        // Only redraws the rows from the current list; nothing is read again.
        adapter.notifyDataSetChanged();
    }

}
