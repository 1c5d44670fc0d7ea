/*
 * Key listener that closes the book detail dialog when back or menu is released.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 书的详情框的按键：返回键或菜单键关闭它
 */
final class DetailKeyListener implements DialogInterface.OnKeyListener
{
    final LocalBookDetailDialog dialog;

    DetailKeyListener(LocalBookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
    {
        // Acting only on key up lets the down event pass on; returning true then consumes the
        // release, so nothing else handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
            && event.getAction() == KeyEvent.ACTION_UP)
        {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
