package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

import com.obletec.bplusc.util.Analytics;

/**
 * Click handler for BottomNavigationView tabs; the clicked view's tag names the tab.
 */
final class BottomNavigationTabClickListener implements
        android.view.View.OnClickListener {

    final BottomNavigationView navigationView;

    BottomNavigationTabClickListener(BottomNavigationView navigationView) {
        this.navigationView = navigationView;
    }

    public final void onClick(View view) {
        String tag = view.getTag().toString();

        // Analytics runs on every click, including repeat clicks on the focused tab.
        if (Analytics.enabled)
            BottomNavigationView.access$800(this.navigationView, tag);
        // 过滤重复连续点击事件
        if (!navigationView.focusTab.equals(tag)) {
            // focusTab is updated before the listener runs, so the saved state reflects the new
            // tab.
            navigationView.focusTab = tag;

            BottomNavigationView.access$700(this.navigationView, tag);

            // 调用Listener的事件方法
            if (navigationView.listener != null)
                navigationView.listener.onTabSelected(tag);
        }
    }

}
