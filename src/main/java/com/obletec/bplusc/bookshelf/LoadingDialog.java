/*
 * Wraps the shared loading dialog for shelf deletes and ungrouping; each showLoading makes it
 * non-cancelable before showing it, so the back key cannot dismiss it mid-operation.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

/**
 * 书架上删除书、移出分组时的等待框，操作完成前不能取消
 */
final class LoadingDialog extends com.obletec.bplusc.view.LoadingDialog
{
    LoadingDialog(Context context)
    {
        super(context, false);
    }

    /** @param type 操作的种类（5 为书架上的删除和移出分组） */
    void showLoading(int type)
    {
        setCancelable(false);
        show();
    }
}
