/*
 * Forwards the tapped view's tag, as text, to the bottom navigation view's tab listener, and does
 * nothing when no listener is set.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

final class MainNavigationClickListener implements View.OnClickListener {
    final MainPageBottomNavigationView navigationView;

    MainNavigationClickListener(MainPageBottomNavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onClick(View view) {
        // A view without a tag throws NullPointerException here.
        String tag = view.getTag().toString();
        if (navigationView.listener != null) {
            navigationView.listener.onTabSelected(tag);
        }
    }

}
