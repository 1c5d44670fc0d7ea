/*
 * Lets BookshelfView get its books from the shelf's data manager; reloadBooks calls loadBooks each
 * time it runs.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

/**
 * 书架视图向书架页取书
 */
final class BookshelfViewCallback
{
    final LocalBookshelf shelf;

    BookshelfViewCallback(LocalBookshelf shelf)
    {
        this.shelf = shelf;
    }

    List loadBooks()
    {
        return shelf.shelfDataManager.loadBooks();
    }
}
