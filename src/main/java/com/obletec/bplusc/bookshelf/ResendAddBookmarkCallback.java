package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Repeats the last add request with the stored content id, position, chapter id and pending flag.
 */
final class ResendAddBookmarkCallback
    implements LoginCallback
{
    final BookmarkManager owner;

    ResendAddBookmarkCallback(BookmarkManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final void resendRequest(boolean resend)
    {
        this.owner.addBookmark(this.owner.contentId, this.owner.position, this.owner.chapterId, this.owner.pending);
    }
}
