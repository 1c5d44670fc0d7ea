package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderOperationListener;

final class FolderListenerAdapter implements FolderOperationListener {
    final BookshelfView activity;

    FolderListenerAdapter(BookshelfView bookshelfView) {
        activity = bookshelfView;
    }

    @Override
    public final void onFolderComplete() {
        this.activity.resetFolderState();
        this.activity.refreshShelf();
        if (this.activity.folderCallback != null) {
            this.activity.folderCallback.onFolderChanged();
        }
        BookshelfView.updateFolderViews(this.activity);
    }

    @Override
    public final void onFolderCancel() {
        this.activity.cancelFolderOperation();
    }

    @Override
    public final void onFolderStart() {
    }
}
