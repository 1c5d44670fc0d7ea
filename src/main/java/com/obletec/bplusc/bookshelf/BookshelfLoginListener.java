/*
 * After a successful login, starts a cloud sync through the shelf's sync manager; a failed login
 * does nothing.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 登录后的操作
 * 
 */
final class BookshelfLoginListener implements LoginCallback
{
    final LocalBookshelf shelf;

    BookshelfLoginListener(LocalBookshelf pShelf)
    {
        this.shelf = pShelf;
    }

    public void loginSuccess()
    {
        shelf.syncManager.sync();
    }

    public void loginFailed()
    {
    }
}
