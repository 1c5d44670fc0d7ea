/*
 * Counts every tab tap. For a tag other than the focused one, it also moves focus, redraws the
 * selection and notifies the listener.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

import com.obletec.bplusc.util.Analytics;

/**
 * Click handler for TopNavigationView tabs; the clicked view's tag names the tab.
 */
final class TopNavigationTabClickListener implements
        android.view.View.OnClickListener {

    final TopNavigationView navigationView;

    TopNavigationTabClickListener(TopNavigationView navigationView) {
        this.navigationView = navigationView;
    }

    public final void onClick(View view) {
        String tag = view.getTag().toString();

        // Counting happens before the repeat check, so repeated taps on the focused tab are still
        // counted.
        if (Analytics.enabled)
            this.navigationView.trackTab(tag);
        // 过滤重复连续点击事件
        if (!navigationView.focusTab.equals(tag)) {
            navigationView.focusTab = tag;

            this.navigationView.updateSelection(tag);

            // 调用Listener的事件方法
            if (navigationView.listener != null)
                navigationView.listener.onTabSelected(tag);
        }
    }

}
