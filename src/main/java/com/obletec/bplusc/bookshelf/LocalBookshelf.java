/*
 * Builds and runs the local bookshelf screen. The constructor loads download records from
 * BookDatabase, creates the sync manager, inflated header blocks and BookshelfView, and registers
 * a broadcast receiver that onDestroy later unregisters. Package-level listener classes keep a
 * reference to this object and change its package-private fields (popupMenu, updateDialog,
 * updatePresenter, downloadAllToggled) directly. showPopupMenu recounts download states to decide
 * whether the menu offers "download all" or "pause all", and downloadAll starts every paused or
 * failed item whose contentType is not "7" and posts one summary notification. onDestroy releases
 * helpers and clears every handler queue.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.BookshelfUpdatePresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.FloatingMenuConfig;
import com.obletec.bplusc.view.FloatingMenuView;
import com.obletec.bplusc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public final class LocalBookshelf extends SuperAbstractView
{
    /**
     * 弹出的书架菜单
     */
    FloatingMenuView popupMenu = null;

    /**
     * 数据库查询得到的书籍列表
     */
    private List allBooks = null;

    /**
     * 上下文
     */
    public Context context = null;

    /**
     * 数据库操作
     */
    BookDatabase bookDatabase = null;

    /**
     * 上下文
     */
    CMActivity activity = null;

    /**
     * 弹出书架菜单栏中的菜单项
     */
    private FloatingMenuConfig shelfMenuBuilder = null;

    /**
     * 弹出菜单栏的窗口对象
     */
    private WindowManager windowManager = null;

    /**
     * 弹出菜单栏的窗口参数对象
     */
    private WindowManager.LayoutParams popupLayoutParams = null;

    /**
     * 检查更新时返回的升级地址
     */
    String updateUrl;

    private final String logTag = "LocalBookShelf";

    /**
     * 弹出菜单项点击监听者
     */
    protected View.OnClickListener menuClickListener = new BookshelfMenuClickListener( this );

    /**
     * 检查更新结果处理
     */
    Handler updateCheckHandler = new UpdateCheckHandler( this );
    
    /**
     * The number of non-"7" rows found finished by the last showPopupMenu call; it decides whether
     * the download item is hidden.
     */
    private int finishedCount;
    
    /**
     * update 框
     */
    LoadingDialog updateDialog ;
    
    /**
     * 检查书架更新
     */
    BookshelfUpdatePresenter updatePresenter ;

    /**
     * Shared with BookshelfMenuClickListener. showPopupMenu sets it to the opposite of the action
     * the menu offers (false when "download all" is offered), and the click flips it before
     * acting.
     */
    boolean downloadAllToggled;
    /**
     * 标识是否存在暂停或下载失败的项目
     */
    private boolean hasPausedDownload;
    /**
     * Passed to DownloadManager.startDownload for each item started by downloadAll.
     */
    Handler downloadHandler = new BatchDownloadHandler( this );
    /**
     * Counts the fascicle rows seen by the last downloadAll call; it is reset to zero at the start
     * of each call.
     */
    int fascicleCount;
    int pendingCount;
    int startedCount;

    /**
     * 搜索栏View
     */
    private SearchPanel searchPanel = null;

    /**
     * Static, so the member-zone image URL last stored by BookshelfUpdateReceiver is shared by all
     * instances; onDestroy resets it to null.
     */
    public static String imageUrl = null;

    /**
     * 本地书架显示的书籍数据链表,包括正在下载，暂停，和下载出错的项
     */
    List bookList;

    /**
     * 云端同步管理类
     */
    ShelfSyncManager syncManager;

    /**
     * 本地广告View
     */
    LocalAdvertiseView advertiseView;

    /**
     * 最近阅读图书块View
     */
    RecentlyReadBlock recentlyReadBlock;

    private BookshelfHeaderMemberEntry headerEntry;

    ShelfDataManager shelfDataManager;

    BookshelfView shelfView;

    /**
     * The order of steps matters. bookDatabase must be set before loadBookList, and the sync
     * manager, sub-views and shelfView must exist before the receiver is registered, because its
     * broadcasts touch shelfView and recentlyReadBlock.
     */
    public LocalBookshelf(Context context, SuperAbstractActivity parentActivity ) {
        super(parentActivity, parentActivity);

        this.context = context;

        activity = parentActivity;
        AppConfig.init(this.context);
        bookDatabase = BookDatabase.getInstance();
        AppConfig.init(this.context);
        shelfDataManager = new ShelfDataManager(this.context);
        /*
         * 初始化弹窗搜索栏
         */
        searchPanel = new SearchPanel();
        
        if (bookList == null)
        {
            bookList = new ArrayList();
        }

        /*
         * 从数据库里面取各已下载的图书信息
         */
        allBooks = loadBookList();

        // Keeps only unfinished rows in bookList. For example, rows in the states finish, pause
        // and fail give a two-item bookList with hasPausedDownload set to true; failed rows count
        // here only as unfinished.
        for (int i = 0; i < allBooks.size(); ++i)
        {
            final DownloadData book = (DownloadData) allBooks.get(i);
            if (book.downloadState != DownloadState.DOWNLOAD_FINISH.ordinal())
            {
                bookList.add(book);
            }
            if (book.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
            {
                hasPausedDownload = true;
            }
        }

        syncManager = new ShelfSyncManager(this.context);
        syncManager.setRefreshListener(refreshCallback);
        /*
         * 广告view布局
         */
        advertiseView = (LocalAdvertiseView) LayoutInflater.from(this.context).inflate(R.layout.local_advertise_view,
                null);
        /*
         * 最近阅读图书块view布局
         */
        recentlyReadBlock = (RecentlyReadBlock) LayoutInflater.from(this.context).inflate(R.layout.recently_read_block,
                null);
        /*
         * 会员专区入口view布局
         */
        headerEntry = (BookshelfHeaderMemberEntry) LayoutInflater.from(this.context).inflate(
                R.layout.bookshelf_header_member_entry, null);
        // shelfListener is already set here even though it is declared at the end, because field
        // initializers run before the constructor body.
        shelfView = new BookshelfView(activity, new BookshelfViewCallback( this), recentlyReadBlock,
                advertiseView, headerEntry, shelfListener);
        // The parent activity must be a LocalMainActivity; any other type throws
        // ClassCastException here.
        shelfView.setContainer(((LocalMainActivity) activity).localContentView);
        /*
         * 注册书架更新广播接收
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_bookshelf_broadcast");
        intentFilter.addAction("action_localbookmark_update_datacom.briremex.client");
        intentFilter.addAction("action_localbookshelf_update_imagecom.briremex.client");
        intentFilter.addAction("action_memberZoneImage_updatecom.briremex.client");
        // This registration is paired with unregisterReceiver in onDestroy; without that call,
        // broadcasts would keep reaching a released shelf.
        this.context.registerReceiver(updateReceiver, intentFilter);

        // Resets the static flag, so a batch still marked running by an earlier shelf instance
        // does not block a new one.
        batchDownloading = false;

        // 通过反射设置菜单键标志，系统中没有该字段时忽略
        try
        {
            // getField throws NoSuchFieldException on platforms without this field, and both
            // catches turn that into a no-op.
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
    }

    @Override
    public void onResume()
    {
        Logger.error(logTag, "onResume");
        logEvent("bs_enter", "");
        shelfView.onResume();
        // advertiseHidden is static on BookshelfView, so the advertisement is not refreshed while
        // any shelf view has hidden it.
        if (advertiseView != null && !BookshelfView.advertiseHidden)
        {
            Logger.debug("xr", "[LocalBookShelf] onResume()");
            advertiseView.refresh();
        }
    }

    /**
     * 刷新本地广告View
     */
    public void switchLocalAdvertiseView()
    {
        if (advertiseView != null)
        {
            Logger.debug("xr", "[LocalBookShelf] switchLocalAdvertiseView()");
            advertiseView.refresh();
        }
    }

    @Override
    public void onPause()
    {
        shelfView.onPause();
        Logger.error(logTag, "onPause");
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        // A null context skips unregistering, but cleanup continues with the remaining fields.
        if (context != null)
        {
            context.unregisterReceiver(updateReceiver);
        }
        bookDatabase = null;
        searchPanel = null;
        if (syncManager != null)
        {
            syncManager.release();
            syncManager = null;
        }
        refreshCallback = null;
        imageUrl = null;
        searchPanel = null;
        updateDialog = null;
        recentlyReadBlock = null;
        if (shelfDataManager != null)
        {
            shelfDataManager.release();
            shelfDataManager = null;
        }
        if (bookList != null)
        {
            bookList.clear();
            bookList = null;
        }
        if (advertiseView != null)
        {
            advertiseView.release();
            advertiseView = null;
        }

        if (headerEntry != null)
        {
            headerEntry.release();
            headerEntry = null;
        }
        if (shelfView != null)
        {
            shelfView.onDestroy();
        }
        if (updatePresenter != null)
        {
            updatePresenter.release();
            updatePresenter = null;
        }
        if (popupMenu != null)
        {
            popupMenu.dismiss();
            popupMenu = null;
        }
        // Queued messages on all four handlers are removed last, so none is delivered after the
        // fields they use were released.
        updateCheckHandler.removeCallbacksAndMessages(null);
        downloadHandler.removeCallbacksAndMessages(null);
        imageHandler.removeCallbacksAndMessages(null);
        syncDialogHandler.removeCallbacksAndMessages(null);
        Logger.error(logTag, "onDestroy");
    }

    /**
     * onActivityResult
     * 
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回数据
     */ 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	//RecentlyRead返回处理
    	if(requestCode == 37)
    	{
    		recentlyReadBlock.refresh();
    	}
        if(requestCode == 15 &&
        		(resultCode == 1 ||
        			resultCode == 3))
        {
        	shelfView.onReaderClosed();
        }
    }

    /**
     * 处理菜单键和返回键，显示菜单的时候，回退操作是隐藏菜单
     * 
     * @param event 事件
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // A menu key press is always consumed, but the menu opens only outside edit mode; key-up
        // events fall through to return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            logEvent("bs_click_menu", "");
            if (!shelfView.isEditMode())
            {
                showPopupMenu(false);
            }
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Back is handled in priority order: leave edit mode, then close an open menu, then
            // hide search, otherwise let the main activity handle exit. Only the first match runs,
            // so with a menu open and search visible only the menu closes, and every back key
            // press is consumed.
            if (shelfView.isEditMode())
            {
                // Reverses each step the "organize shelf" menu item took when it entered edit
                // mode.
                shelfView.exitEditMode();
                shelfView.restoreHeader();
                LocalMainActivity.getInstance().showBottomNavigation();
                LocalMainActivity.getInstance().showBookshelfTitleBar();
                LocalMainActivity.getInstance().showEyeProtection();
                return true;
            }
            else if (popupMenu != null && popupMenu.isShowing)
            {
                popupMenu.dismiss();
                popupMenu = null;
                return true;
            }
            else if (searchPanel != null && searchPanel.isShowing())
            {
                hideSearch();
                return true;
            }
            else
            {
                if (LocalMainActivity.getInstance() != null)
                {
                    LocalMainActivity.getInstance().handleBackExit();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @param group
     */
    public void setContainer(ViewGroup group)
    {
        shelfView.setContainer(group);

    }

    /**
     * 图书搜索方法
     */
    public void showSearch()
    {
        logEvent("bs_menu_localSearch", "");
        searchPanel.show(context, ((LocalMainActivity) activity).getLocalMainView());
    }

    /**
     * 返回书架View
     * 
     * @return
     */
    public BookshelfView getShelfView()
    {
        return shelfView;
    }

    /**
     * 从DB中取得本地书籍信息
     * @return
     */
    private List loadBookList()
    {
        // Excludes rows whose type is 3 and passes "chapter_id" as the third query argument.
        return bookDatabase.query("type <> 3 ", null, "chapter_id", false);
    }

    /**
     * 统计事件上报
     */
    final void logEvent(String eventId, String value)
    {
        // onEvent is called statically with the shelf's context, so context must be set before any
        // event is logged.
        Analytics.getInstance();
        Analytics.onEvent(context, eventId, value);
    }

    /**
     * 当前是否处于批量下载的状态
     */
    static volatile boolean batchDownloading;

    /**
     * Field initializers run before the constructor body wherever they appear in the class, so
     * this receiver and the listeners declared below already exist when the constructor uses them.
     */
    private BroadcastReceiver updateReceiver = new BookshelfUpdateReceiver( this);

    /**
     * 隐藏搜索栏
     */
    public void hideSearch()
    {
        // Calls hide only while the panel is showing; a null panel after onDestroy is ignored.
        if (searchPanel != null)
        {
            if (isSearchShowing())
            {
                searchPanel.hide();
            }
        }
    }

    /**
     * 是否显示搜索框
     * @return
     */
    public boolean isSearchShowing()
    {
        if (searchPanel != null)
        {
            return searchPanel.isShowing();
        }
        return false;
    }

    /**
     * 加载浮动菜单项,并压入Window栈
     */
    public void showPopupMenu(boolean bLoadMore)
    {
        // No menu is shown in edit mode, because back must first leave that mode.
        if (shelfView.isEditMode())
        {
            return;
        }
        // A second call while the menu is showing closes it instead, so the menu key toggles the
        // menu.
        if (popupMenu != null && popupMenu.isShowing)
        {
            popupMenu.dismiss();
            popupMenu = null;
            return;
        }
        // Reloads rows on every call, replacing the unfinished-only bookList built in the
        // constructor with every row whose type is not 3.
        bookList = loadBookList();
        hasPausedDownload = false;
        finishedCount = 0;
        int serializingItems = 0;
        if (bookList != null && bookList.size() > 0)
        {
            for (int i = 0; i < bookList.size(); ++i)
            {
                final DownloadData bookItem = (DownloadData) bookList.get(i);
                // Rows whose contentType is "7" are counted only as serializingItems and take no
                // part in the finished or paused checks.
                if (!"7".equalsIgnoreCase(bookItem.contentType))
                {
                    // 判断是否存在下载完成的项
                    if (bookItem.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal())
                    {
                        finishedCount++;
                    }
                    if (bookItem.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal()
                            || bookItem.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal())
                    {
                        hasPausedDownload = true;
                    }
                }
                else
                {
                    serializingItems++;
                }
            }
        }

        // "Download all" is offered when something is paused or failed, or when nothing remains to
        // download. For example, 5 rows with 2 finished and 3 of type "7" give 5-2 == 3, so it is
        // offered and downloadAllToggled is set to false.
        if (hasPausedDownload || finishedCount == bookList.size() || bookList.size() - finishedCount == serializingItems)
        {
        	FloatingMenuConfig.showDownloadAll = true;
            downloadAllToggled = false;
        }
        else
        {
        	FloatingMenuConfig.showDownloadAll = false;
            downloadAllToggled = true;
        }
        
        // By the next check popupMenu is always null, so a new menu is built on every call.
        if (popupMenu != null)
        {
        	popupMenu = null;
        }
        if (popupMenu == null)
        {
            shelfMenuBuilder = new FloatingMenuConfig();
            // The init argument is chosen by night mode, so the menu follows the current theme.
            if (AppConfig.isNightMode() == false)
            {
                shelfMenuBuilder.init(31);
            }
            else
            {
                shelfMenuBuilder.init(48);
            }

            popupMenu = new FloatingMenuView(context, shelfMenuBuilder.getIcons(),
                    shelfMenuBuilder.getTitles(), shelfMenuBuilder.getTags());
            shelfMenuBuilder = null;
            // With bLoadMore set (from the "more" item), items 2 and 0 keep their default
            // visibility and skip the login and book-count checks.
            if (!bLoadMore)
            {
                if (LoginInfo.isLoggedIn())
                {
                    popupMenu.showItem(2);
                }
                else
                {
                    popupMenu.hideItem(2);
                }
                // 如果个人书架有书，则可以显示删除多选框，否则不处理
                if (shelfDataManager != null && shelfDataManager.getBookCount() > 0)
                {
                    popupMenu.showItem(0);
                }
                else
                {
                    popupMenu.hideItem(0);
                }
            }
            // 隐藏批量下载menu
            if (bookList.size() <= 0 || finishedCount == bookList.size() || bookList.size() - finishedCount == serializingItems)
            {
                // Item 1 is hidden when nothing remains to download. For example, 0 rows, or 3
                // rows all finished, or 4 rows with 1 finished and 3 of type "7", all hide it.
                popupMenu.hideItem(1);
            }

            popupMenu.setVisibility(View.VISIBLE);

            windowManager = activity.getWindowManager();

            popupMenu.setWindowManager(windowManager);

            // The menu spans the full screen width with wrapped height as a transparent
            // application panel; the gravity below anchors it at the bottom center.
            popupLayoutParams = new WindowManager.LayoutParams(DisplayUtil.getScreenWidth(context),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
            popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            popupMenu.setOnItemClickListener(menuClickListener);
        }
        
        // The view is added only when it has no parent, because the window manager does not allow
        // the same view to be added twice.
        if (popupMenu.getParent() == null)
        {
            windowManager.addView(popupMenu, popupLayoutParams);
        }
    }
    
	void showUpdateDialog()
	{
		// Creates a new dialog on each call; its cancel listener nulls updateDialog, after which
		// dismissUpdateDialog does nothing.
		updateDialog = new LoadingDialog(activity, false);
		updateDialog.setCancelCallback(new BookshelfCancelListener(this));
		updateDialog.show();
	}

	/**
	 * 关闭检查更新加载框
	 */
	void dismissUpdateDialog()
	{
		// Safe to call when no dialog exists or the dialog has already closed.
		if (updateDialog != null && updateDialog.isShowing())
		{
			updateDialog.dismiss();
		}
	}

	/**
	 * 打开升级提示页
	 */
	void showUpgradeDialog(int type)
	{
		Intent intent = new Intent(activity, UpgradeDialog.class);
		intent.putExtra(UpgradeDialog.EXTRA_UPDATE_TYPE, type);
		// Passes updateUrl as it is currently held, which may be null.
		intent.putExtra("update_url", updateUrl);
		activity.startActivity(intent);
	}

    /**
     * 批量开始所有暂停或下载失败的项目，并发出汇总通知
     */
    void downloadAll()
    {
        // The flag is set for the duration of the run and read by the menu click before a new
        // batch thread is started.
        batchDownloading = true;
        logEvent("bs_menu_dlAllStart", "");
        List list = bookDatabase.query("type <> 3 ", null, "chapter_id");
        fascicleCount = 0;
        DownloadData lastItem = new DownloadData();
        Logger.debug("tag", "allstart");
        if (list != null && list.size() != 0)
        {
            // The first pass counts the eligible rows so that the second pass can recognize the
            // last started item.
            int total = 0;
            for (DownloadData item : (List<DownloadData>) list)
            {
                if (!item.contentType.equalsIgnoreCase("7")
                        && (item.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal()
                        || item.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal()))
                {
                    total++;
                }
            }
            int started = 0;
            for (int i = 0; i < list.size(); ++i)
            {
                DownloadData item = (DownloadData) list.get(i);
                if (item.isFascicle)
                {
                    fascicleCount++;
                }
                // Uses the same eligibility test as the first pass (contentType is not "7" and the
                // state is pause or fail), so started ends equal to total.
                if (!item.contentType.equalsIgnoreCase("7")
                        && (item.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal()
                        || item.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal()))
                {
                    // For example, with 23 eligible items, items 10, 20 and 23 get notifyUpdate
                    // set to true and all others false.
                    started++;
                    item.isSummaryItem = false;
                    item.isBatchItem = true;
                    // 每10项及最后一项时更新通知
                    if (started % 10 == 0)
                    {
                        item.notifyUpdate = true;
                    }
                    else if (started == total)
                    {
                        item.notifyUpdate = true;
                    }
                    else
                    {
                        item.notifyUpdate = false;
                    }
                    // For non-fascicle items, startDownload gets mode 2 when the item has
                    // fascicles and mode 1 otherwise.
                    if (!item.isFascicle)
                    {
                        if (item.fascicles != null && item.fascicles.size() > 0)
                        {
                            DownloadManager.getInstance();
                            DownloadManager.startDownload(context, item, downloadHandler, 2);
                        }
                        else
                        {
                            DownloadManager.getInstance();
                            DownloadManager.startDownload(context, item, downloadHandler, 1);
                        }
                    }
                    else
                    {
                        // A fascicle item with chapters is started with DOWNLOAD_START_FASCICLE;
                        // otherwise it falls through to a plain DOWNLOAD_START.
                        List chapters = item.fascicles;
                        if (chapters != null && chapters.size() > 0)
                        {
                            DownloadManager.getInstance();
                            DownloadManager.sendAction(item, DownloadAction.DOWNLOAD_START_FASCICLE);
                        }
                        else if (item != null && item.fascicles != null && item.fascicles.size() > 0)
                        {
                            item.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
                            item.progress = "0.0";
                            DownloadManager.getInstance();
                            DownloadManager.sendAction(item, DownloadAction.DOWNLOAD_START_FASCICLE);
                        }
                        else
                        {
                            DownloadManager.getInstance();
                            DownloadManager.sendAction(item, DownloadAction.DOWNLOAD_START);
                        }
                    }
                    // The last started item becomes the template for the summary notification.
                    lastItem = item;
                }
            }
            if (started > 0)
            {
                DownloadData summary = new DownloadData();
                try
                {
                    // If cloning fails, summary keeps the empty DownloadData created just above
                    // and the notification is still posted.
                    summary = (DownloadData) lastItem.clone();
                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
                if (summary != null)
                {
                    summary.isBatchNotice = true;
                    // The count is stored as text; for example, 23 started items give "23".
                    summary.batchCount = String.valueOf(started);
                    summary.isFascicle = false;
                    summary.isSummaryItem = true;
                    summary.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
                    NotificationHelper.showNotification(context.getApplicationContext(), summary,
                            summary.downloadState, NotificationType.NOTIFICATION_DOWNLOAD);
                }
            }
        }
        // Clears the flag once every eligible item has been sent, so a later menu click can start
        // a new batch thread.
        batchDownloading = false;
    }

    public LocalAdvertiseView getAdvertiseView()
    {
        return advertiseView;
    }

    /**
     * Passed to LoginHelper.checkLogin by the cloud sync menu item.
     */
    LoginAction loginTask = new LoginPromptTask( this);
    LoginCallback loginListener = new BookshelfLoginListener(this);
    LoginCallback loginSyncListener = new BookshelfLoginSyncListener(this);

    Handler imageHandler = new MemberImageHandler( this);
    Handler syncDialogHandler = new SyncDialogHandler( this);

    /**
     * Given to the sync manager in the constructor; every refresh event reloads the shelf view's
     * books.
     */
    public ShelfRefreshListener refreshCallback = new BookshelfRefreshCallback( this);

    public ShelfEventListener shelfListener = new LocalShelfEventListener( this);
}
