/*
 * Click listener that flips the given check box on each click, so a click anywhere on the view it
 * is set on changes the box.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.CheckBox;

/**
 * 删除确认框中“同时删除本地文件”一行的点击：切换它的勾选
 */
final class CheckBoxToggleListener implements View.OnClickListener
{
    final BookshelfActions actions;

    private final CheckBox checkBox;

    CheckBoxToggleListener(BookshelfActions actions, CheckBox checkBox)
    {
        this.actions = actions;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view)
    {
        checkBox.toggle();
    }
}
