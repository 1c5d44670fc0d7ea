/*
 * Handles taps on the bookshelf popup menu. Each item's view tag is parsed as an integer, and a
 * switch runs that item's action against the shared LocalBookshelf, usually dismissing the menu,
 * reporting an analytics event and recording a "topMenu" label. After the switch the shelf's
 * popupMenu reference is cleared, unless the item rebuilt the menu itself. Any exception, such as
 * a non-numeric tag or an absent menu, is caught and printed, so the remaining steps of that item
 * are skipped without reaching the caller.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.BookshelfUpdatePresenter;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹出菜单项点击监听器
 * 
 */
final class BookshelfMenuClickListener implements OnClickListener
{
    /**
     * The shelf whose package-private fields, such as popupMenu, context, updatePresenter and
     * downloadAllToggled, this listener reads and changes.
     */
    final LocalBookshelf shelf;

    BookshelfMenuClickListener(LocalBookshelf pShelf)
    {
        this.shelf = pShelf;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // Only the "more" item sets this to false, because the menu it rebuilds must keep its
            // reference after the switch.
            boolean handled = true;

            // Falls back to the activity because later branches start activities and show toasts
            // through shelf.context.
            if (shelf.context == null)
            {
                shelf.context = shelf.activity;
            }

            Map map = new HashMap();

            // The tag must hold the item's number as text; a null tag or a non-number throws here
            // and ends in the catch below.
            switch (Integer.parseInt(view.getTag().toString()))
            {
                // 云端同步
                case 82:
                {
                    shelf.logEvent("bs_menu_cloudSync", "");
                    if (shelf.popupMenu != null)
                    {
                        shelf.popupMenu.dismiss();
                    }
                    // Passes the shelf's loginTask, a LoginPromptTask that opens the cloud sync
                    // dialog when executed.
                    LoginHelper.checkLogin(shelf.activity, shelf.loginTask);
                    map.put("topMenu", "cloud");
                    break;
                }
                // 本地导入
                case 39:
                {
                    shelf.logEvent("bs_menu_localImport", "");
                    shelf.popupMenu.dismiss();
                    Context context = shelf.context;
                    Intent intent = new Intent(context, LocalFileActivity.class);
                    shelf.context.startActivity(intent);
                    map.put("topMenu", "import");
                    break;
                }
                // 退出菜单
                case 6:
                {
                    shelf.logEvent("bs_menu_quit", "");
                    shelf.popupMenu.dismiss();
                    break;
                }
                // 设置
                case 4:
                {
                    shelf.logEvent("bs_menu_quit", "");
                    Context context = shelf.context;
                    Intent intent = new Intent(context, SettingCustomer.class);
                    shelf.context.startActivity(intent);
                    if (shelf.popupMenu != null)
                    {
                        shelf.popupMenu.dismiss();
                    }
                    map.put("topMenu", "setting");
                    break;
                }
                // 日间/夜间模式切换
                case 46:
                {
                    shelf.popupMenu.dismiss();

                    // The theme manager is switched first and AppConfig then stores the new mode,
                    // so the next showPopupMenu call picks the menu style for that mode.
                    final boolean nightMode = AppConfig.isNightMode();
                    if (!nightMode)
                    {
                        ReaderThemeManager.getInstance().switchToNightTheme();
                        AppConfig.setNightMode(true);
                        shelf.logEvent("bs_menu_night", "");
                        map.put("topMenu", "night");
                    }
                    else
                    {
                        ReaderThemeManager.getInstance().switchToDayTheme();
                        AppConfig.setNightMode(false);
                        shelf.logEvent("bs_menu_day", "");
                        map.put("topMenu", "day");
                    }
                    break;
                }
                // 全部下载/全部暂停
                case 86:
                {
                    shelf.logEvent("bs_menu_download", "");
                    shelf.popupMenu.dismiss();

                    // showPopupMenu set this to false when the menu offered "download all" and to
                    // true when it offered "pause all", so after flipping, true means start and
                    // false means pause. For example, if a paused item exists, showPopupMenu
                    // stored false, and this tap flips it to true and starts the batch.
                    shelf.downloadAllToggled = !shelf.downloadAllToggled;
                    if (shelf.downloadAllToggled)
                    {
                        if (NetworkManager.getInstance().isNetworkAvailable())
                        {
                            // 若当前不在批量下载，则启动批量下载线程
                            if (!LocalBookshelf.batchDownloading)
                            {
                                // The static batchDownloading flag is shared by every shelf
                                // instance, so a new BatchDownloadTask thread starts only when no
                                // batch is marked running.
                                final BatchDownloadTask clickRunner = new BatchDownloadTask(
                                        shelf);
                                final Thread t = new Thread(clickRunner);
                                t.setName("LOCALBOOKSHELF_BATCH_DOWNLOAD_ALL_START");
                                t.start();
                            }

                        }
                        else
                        {
                            // Without a network only a toast is shown and no download starts.
                            Toast.makeText(shelf.context,
                                shelf.context.getResources().getString(R.string.network_error_hint),
                                Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        shelf.logEvent("bs_menu_dlAllPause", "");
                        // The shelf view pauses its items first, then a single DOWNLOAD_ALL_PAUSE
                        // action with a null item goes to the download manager.
                        shelf.shelfView.pauseAllDownloads();
                        final DownloadManager downloadService = DownloadManager.getInstance();
                        downloadService.sendAction(null, DownloadAction.DOWNLOAD_ALL_PAUSE);
                    }
                    map.put("topMenu", "download");
                    break;
                }

                // 检查更新
                case 85:
                {
                    shelf.logEvent("bs_menu_check_refresh", "");
                    shelf.popupMenu.dismiss();
                    final NetworkManager networkManager= NetworkManager.getInstance();
                    if (!networkManager.isNetworkAvailable())
                    {
                        Toast.makeText(shelf.context, shelf.context
                                .getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                                .show();
                        // Returns before the final step, so popupMenu is not cleared on this path.
                        return;
                    }
                    else
                    {
                        // The loading dialog appears before the request, and its cancel clears
                        // shelf.updateDialog. Any earlier presenter is released and dropped first,
                        // leaving a single presenter whose results go to updateCheckHandler.
                        shelf.showUpdateDialog();
                        if (shelf.updatePresenter!= null){
                        shelf.updatePresenter.release();
                        shelf.updatePresenter=null;
                        }
                        shelf.updatePresenter =  new BookshelfUpdatePresenter(shelf.updateCheckHandler);
                        // Sends the update check with no parameters.
                        shelf.updatePresenter.sendRequest((Bundle) null);
                    }
                    map.put("topMenu", "update");
                    break;
                }


                // 刷新
                case 0:
                    shelf.logEvent("bs_menu_refresh", "");
                    shelf.popupMenu.dismiss();
                    // Refreshes the shelf view, and also the advertisement view when one exists.
                    shelf.shelfView.refresh();
                    if (shelf.advertiseView != null)
                    {
                        Logger.debug("xr",
                                "[LocalBookShelf] mPopupShelfMenuClickListener() MENU_REFRESH");
                        shelf.advertiseView.refresh();
                    }
                    map.put("topMenu", "refresh");
                    break;

                // 整理书架
                case 83:
                {
                    shelf.logEvent("bs_menu_clearShelf", "");
                    if (shelf.popupMenu != null)
                    {
                        shelf.popupMenu.dismiss();
                    }
                    // 如果个人书架有书，则可以显示删除多选框，否则不处理
                    if (shelf.shelfDataManager.getBookCount() > 0)
                    {
                        // Entering edit mode hides the header, bottom navigation and
                        // eye-protection control and shows the manage title bar;
                        // LocalBookshelf.dispatchKeyEvent undoes each of these on back.
                        shelf.shelfView.headerView.setVisibility(View.GONE);
                        shelf.shelfView.enterEditMode();
                        LocalMainActivity.getInstance().showManageTitleBar();
                        LocalMainActivity.getInstance().hideBottomNavigation();
                        LocalMainActivity.getInstance().hideEyeProtection();
                    }
                    map.put("topMenu", "bookShelf");
                    break;
                }

                // 更多，重新弹出完整菜单
                case 84:
                    // The old menu is dismissed and dropped so showPopupMenu builds a new one;
                    // with bLoadMore true it skips the login and book-count item toggling. Setting
                    // handled to false stops the final step from nulling the new menu's reference.
                    shelf.popupMenu.dismiss();
                    shelf.popupMenu = null;
                    shelf.showPopupMenu(true);
                    handled = false;
                    break;
                default:
                {
                    handled = true;
                    break;
                }
            }

            // Drops the shelf's reference to the dismissed menu; unknown tags also reach this step
            // through the default case.
            if (handled)
            {
                shelf.popupMenu = null;
            }
        }
        catch (Exception e)
        {
            // Failures are only printed and never reach the caller.
            e.printStackTrace();
        }
    }

}
