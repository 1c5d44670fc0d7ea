/*
 * Handles the shelf popup menu. The clicked view's tag, parsed as an integer, picks the action: 0
 * dismisses the menu and reloads the shelf, 46 toggles between the day and night themes, and any
 * other value does nothing.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.util.Analytics;

/**
 * 书架菜单选项点击事件的监听类
 */
final class OthersShelfMenuClickListener implements View.OnClickListener {
    final OthersBookShelfActivity activity;

    OthersShelfMenuClickListener(OthersBookShelfActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
	// 获取到菜单item的id
	final String tag = v.getTag().toString();
	// The tag must be set and hold decimal integer text, or toString or parseInt throws.
	int item = Integer.parseInt(tag);

	boolean nightMode = false;
	switch (item) {
	case 0:
	    activity.menuPopup.dismiss();
	    activity.reloadBookShelf();
	    break;

	case 46:
	    nightMode = AppConfig.isNightMode();
	    // The tracked event names the target mode, so while in night mode the event is
	    // my_menu_day.
	    if (Analytics.enabled) {
		if (nightMode) {
		    activity.startTrackOnEvent("my_menu_day", "");
		} else {
		    activity.startTrackOnEvent("my_menu_night", "");
		}
	    }
	    activity.menuPopup.dismiss();
	    // The theme manager and the stored flag change together, and a single commit follows
	    // either branch.
	    if (!nightMode) {
		ReaderThemeManager.getInstance().switchToNightTheme();
		AppConfig.setNightMode(true);
	    } else {
		ReaderThemeManager.getInstance().switchToDayTheme();
		AppConfig.setNightMode(false);
	    }
	    AppConfig.commit();
	    break;

	default:
	    break;
	}
    }
}
