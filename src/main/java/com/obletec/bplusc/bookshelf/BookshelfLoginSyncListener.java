/*
 * After a successful login, runs the sync manager's syncUpdate on the shelf; a failed login is
 * ignored.
 */
package com.obletec.bplusc.bookshelf;

final class BookshelfLoginSyncListener implements LoginCallback
{
    final LocalBookshelf shelf;

    BookshelfLoginSyncListener(LocalBookshelf pShelf)
    {
        this.shelf = pShelf;
    }

    public void loginSuccess()
    {
        shelf.syncManager.syncUpdate();
    }

    public void loginFailed()
    {
    }
}
