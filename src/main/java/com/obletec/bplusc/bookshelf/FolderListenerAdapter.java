/*
 * Forwards folder operation events to the bookshelf view. Completion resets folder state,
 * refreshes the shelf, notifies folderCallback if one is set and updates the folder views; cancel
 * cancels the operation; start is ignored.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderOperationListener;

final class FolderListenerAdapter implements FolderOperationListener {
    final BookshelfView shelfView;

    FolderListenerAdapter(BookshelfView bookshelfView) {
        shelfView = bookshelfView;
    }

    @Override
    public final void onFolderComplete() {
        this.shelfView.resetFolderState();
        this.shelfView.refreshShelf();
        if (this.shelfView.folderCallback != null) {
            this.shelfView.folderCallback.onFolderChanged();
        }
        BookshelfView.updateFolderViews(this.shelfView);
    }

    @Override
    public final void onFolderCancel() {
        this.shelfView.cancelFolderOperation();
    }

    @Override
    public final void onFolderStart() {
    }
}
