/*
 * Login callback offered by BookmarkHandler's retry dialog for a failed multi-delete. When resend
 * is true, it sends the kept id list again through DeleteBookmarksPresenter on the manager's
 * handler, so the answer returns to BookmarkHandler. When resend is false, nothing is sent.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DeleteBookmarksPresenter;

import java.util.ArrayList;

final class ResendBookmarkIdsCallback
    implements LoginCallback
{
    final BookmarkHandler handler;
    private final ArrayList bookmarkIds;

    ResendBookmarkIdsCallback(BookmarkHandler handler, ArrayList bookmarkIds)
    {
        this.handler = handler;
        this.bookmarkIds = bookmarkIds;
    }

    @Override
    public final void resendRequest(boolean resend)
    {
        if (resend)
        {
            DeleteBookmarksPresenter presenter = new DeleteBookmarksPresenter(this.handler.owner.handler);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("bookmarkIds", this.bookmarkIds);
            presenter.sendRequest(bundle);
        }
    }
}
