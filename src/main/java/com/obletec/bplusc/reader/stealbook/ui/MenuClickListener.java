package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;

import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.Analytics;

/**
 * The clicked view's tag must be a decimal integer string, or parseInt throws. Tag 0 closes the
 * menu and calls reload. Tag 46 toggles day and night. Other tags do nothing.
 */
final class MenuClickListener implements View.OnClickListener {
	final GuestListActivity activity;
    MenuClickListener(GuestListActivity act) {
    	activity = act;
    }

    @Override
    public final void onClick(View v) {
        int m = Integer.parseInt(v.getTag().toString());
        // 是否是夜间模式
        boolean isNight = false;
        switch (m) {
	        case 0:
	            activity.popupMenu.dismiss();
	            GuestListActivity.reload(activity);
	            break;
	        case 46:
	            // Night mode is read before switching. The analytics event therefore names the
	            // mode being switched to.
	            isNight = AppConfig.isNightMode();
	            if (Analytics.enabled) {
                    if (!isNight) {
                        activity.startTrackOnEvent("my_menu_night", "");
                    } else {
                        activity.startTrackOnEvent("my_menu_day", "");
                    }
                }
	            activity.popupMenu.dismiss();
	            // 当前是日间模式，应切换到夜间模式
	            if (!isNight) {
	                ReaderThemeManager.getInstance().switchToNightTheme();
	                AppConfig.setNightMode(true);
	            }// 当前是夜间模式，则应切换到日间模式
	            else {
	                ReaderThemeManager.getInstance().switchToDayTheme();
	                AppConfig.setNightMode(false);
	            }
	            break;
        }
    }
}
