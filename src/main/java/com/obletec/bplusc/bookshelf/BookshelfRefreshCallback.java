/*
 * Answers each of the three shelf refresh events (broadcast, dynamic and sync update) the same
 * way, by reloading the books in the shelf view.
 */
package com.obletec.bplusc.bookshelf;

final class BookshelfRefreshCallback implements ShelfRefreshListener
{
    final LocalBookshelf shelf;

    BookshelfRefreshCallback(LocalBookshelf pShelf)
    {
        this.shelf = pShelf;
    }

    public void refreshBroadcast()
    {
        shelf.shelfView.reloadBooks();
    }

    public void refreshDynamic()
    {
        shelf.shelfView.reloadBooks();
    }

    public void refreshSyncUpdate()
    {
        shelf.shelfView.reloadBooks();
    }
}
