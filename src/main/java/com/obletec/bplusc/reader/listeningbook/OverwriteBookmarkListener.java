/*
 * Confirms overwriting an old bookmark. It closes the dialog, shows the loading dialog, and
 * resends the bookmark-add request with the activity's current content id, chapter id and offset.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "覆盖旧书签？"的确定：再加一次这个书签，要求覆盖（overwrite）
 */
final class OverwriteBookmarkListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    private final ReaderDialog dialog;

    OverwriteBookmarkListener(ListeningBookActivity activity, ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.showLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("contentID", activity.contentId);
        bundle.putString("chapterID", activity.chapterId);
        bundle.putInt("position", activity.bookmarkOffset);
        // The string "1" marks this request as an overwrite. The other bundle values repeat the
        // activity's current fields as they are at click time.
        bundle.putString("overwrite", "1");
        activity.bookmarkAddPresenter.sendRequest(bundle);
    }
}
