/*
 * Login callback offered by BookmarkHandler's retry dialog for a failed single delete. When resend
 * is true, it posts a new BookmarkDeletePresenter request for the kept bookmark id through the
 * manager's handler, so the answer comes back to BookmarkHandler. When resend is false, it does
 * nothing.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.BookmarkDeletePresenter;

final class ResendBookmarkCallback
    implements LoginCallback
{
    final BookmarkHandler handler;
    private final String bookmarkId;

    ResendBookmarkCallback(BookmarkHandler handler, String bookmarkId)
    {
        this.handler = handler;
        this.bookmarkId = bookmarkId;
    }

    @Override
    public final void resendRequest(boolean resend)
    {
        if (resend)
        {
            BookmarkDeletePresenter presenter = new BookmarkDeletePresenter(this.handler.owner.handler);
            Bundle bundle = new Bundle();
            bundle.putString("bookmarkId", this.bookmarkId);
            presenter.sendRequest(bundle);
        }
    }
}
