/*
 * Dismisses the ReaderDialog it was built with, serving as the confirm action when favourites are
 * full.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "收藏已满"的确定：关闭提示
 */
final class FavoriteFullListener implements View.OnClickListener {
    private final ReaderDialog dialog;

    FavoriteFullListener(ListeningBookActivity activity, ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
