/*
 * Builds three parallel arrays for the pop-up menu from a menu id: icons, titles and tags. init
 * must run before the getters, which return null until then and again after release. Ids 48 and 91
 * select night mode. The shelf ids 31 and 48 get the ten-item list, and every other id gets the
 * two-item list.
 */
package com.obletec.bplusc.view;

import com.briremex.client.R;

/**
 * 弹出菜单的项目：图标、文字和标签（点击时按标签区分）。
 * 菜单 31/48 为书架的日间/夜间菜单，77/91 为偷书页面的日间/夜间菜单
 */
public class FloatingMenuConfig
{
    /** 书架菜单显示"全部下载"（否则显示"全部暂停"） */
    public static boolean showDownloadAll = true;

    private int[] icons;

    private int[] titles;

    private int[] tags;

    public void init(int menuId)
    {
        boolean night = menuId == 48 || menuId == 91;
        // The theme entry offers the opposite mode: a night menu shows the day-mode icon and
        // title, and a day menu shows the night-mode ones.
        int themeIcon = night ? R.drawable.menu_icon_day : R.drawable.menu_icon_night;
        int themeTitle = night ? R.string.menu_day_mode : R.string.menu_night_mode;
        if (menuId == 31 || menuId == 48)
        {
            icons = new int[] {R.drawable.menu_icon_manage, R.drawable.menu_icon_download,
                R.drawable.menu_icon_sync, R.drawable.menu_icon_refresh, R.drawable.menu_icon_import,
                R.drawable.menu_icon_update, themeIcon, R.drawable.menu_icon_setting, R.drawable.menu_icon_quit,
                R.drawable.menu_icon_more};
            titles = new int[] {R.string.menu_manage_shelf,
                showDownloadAll ? R.string.menu_download_all : R.string.menu_pause_all, R.string.menu_cloud_sync,
                R.string.menu_refresh, R.string.menu_local_import, R.string.menu_check_update, themeTitle,
                R.string.menu_setting, R.string.menu_quit, R.string.menu_more};
            // Each tag sits at the same index as its icon and title, so the three arrays must keep
            // the same length and order.
            tags = new int[] {83, 86, 82, 0, 39, 85, 46, 4, 6, 84};
        }
        else
        {
            // Any id other than 31 or 48 lands here. Refresh and the theme switch keep the tags 0
            // and 46 that the shelf list gives them.
            icons = new int[] {R.drawable.menu_icon_refresh, themeIcon};
            titles = new int[] {R.string.menu_refresh, themeTitle};
            tags = new int[] {0, 46};
        }
    }

    public int[] getIcons()
    {
        return icons;
    }

    public int[] getTitles()
    {
        return titles;
    }

    public int[] getTags()
    {
        return tags;
    }

    public void release()
    {
        icons = null;
        titles = null;
        tags = null;
    }
}
