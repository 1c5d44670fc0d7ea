/*
 * Holds at most one LocalSearchPopup: show dismisses any current popup before building a new one,
 * loads the shelf books into it and pins it to the top of the anchor's window.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 书架的本地搜索：在书架上弹出搜索框（LocalSearchPopup），按书名过滤书架上的书
 */
final class SearchPanel
{
    private LocalSearchPopup popup;

    void show(Context context, View anchor)
    {
        hide();
        popup = new LocalSearchPopup(context);
        LocalSearchPopup.loadShelfBooks(popup);
        popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    void hide()
    {
        if (isShowing())
        {
            popup.dismiss();
        }
        popup = null;
    }

    boolean isShowing()
    {
        return popup != null && popup.isShowing();
    }
}
