package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.BookmarkDeletePresenter;

/**
 * Retry for a single bookmark delete, run from the error dialog. When resend is true, it sends the
 * same bookmark id again, and the reply goes to the manager's handler.
 */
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
            Context context = this.handler.owner.context;
            Handler ownerHandler = this.handler.owner.handler;
            BookmarkDeletePresenter presenter = new BookmarkDeletePresenter(ownerHandler);
            Bundle bundle = new Bundle();
            bundle.putString("bookmarkId", this.bookmarkId);
            presenter.sendRequest(bundle);
        }
    }
}
