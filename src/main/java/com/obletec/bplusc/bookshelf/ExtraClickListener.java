/*
 * Click listener that dismisses the book detail dialog for any view it is set on.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 书的详情框其余部分的点击：关闭详情框
 */
final class ExtraClickListener implements View.OnClickListener
{
    final LocalBookDetailDialog dialog;

    ExtraClickListener(LocalBookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
