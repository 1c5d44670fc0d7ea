/*
 * Passes the string in msg.obj to the shelf's member entry when arg1 is 0; the update is skipped
 * once the shelf view or its entry is gone.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 会员专区图片下载完成后显示在书架头部的会员入口上
 */
final class MemberImageHandler extends Handler
{
    final LocalBookshelf shelf;

    MemberImageHandler(LocalBookshelf shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.arg1 == 0 && shelf.shelfView != null && shelf.shelfView.memberEntry != null)
        {
            shelf.shelfView.memberEntry.setImage((String) msg.obj);
        }
    }
}
