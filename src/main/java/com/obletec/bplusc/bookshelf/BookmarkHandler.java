/*
 * Receives the answers to bookmark requests that BookmarkManager's presenters post to this
 * handler, and turns them into toasts, error dialogs or bookmark-id updates. Each message first
 * dismisses the manager's dialog owner, when one is set. Message 4 is passed to
 * BookmarkManager.onAddBookmarkResult. Messages 38, 97 and 99 are delete answers whose result code
 * arrives in arg1. The manager's pending flag is shared: while it is false, a message only resets
 * it to true, so that answer stays silent. Error dialogs get resend callbacks that post a fresh
 * request through the manager's handler.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.model.BookmarkResult;

import java.util.ArrayList;

final class BookmarkHandler extends Handler
{
    /**
     * Owning manager, which supplies the context, the dialog owner and the pending flag; its
     * handler field is used by the resend callbacks.
     */
    final BookmarkManager owner;

    BookmarkHandler(BookmarkManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        int what = message.what;
        // The numeric result code is compared as text below; an arg1 of 0 becomes "0".
        String code = String.valueOf(message.arg1);
        if (this.owner.dialogOwner != null)
            this.owner.dialogOwner.dismissDialog();
        if (what == 4)
        {
            // This runs before the pending check, so onAddBookmarkResult sees the pending flag
            // first and may already reset it.
            this.owner.onAddBookmarkResult(code, (BookmarkResult)message.obj);
        }
        if (!this.owner.pending)
        {
            this.owner.pending = true;
        }
        else
        {
            switch (what)
            {
            case 38:
            {
                if ("0".equals(code))
                {
                    Toast.makeText(this.owner.context, this.owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only codes -1 and 7071 with a String id in obj offer a retry; any other failure
                // shows nothing for this message.
                if ((!code.equalsIgnoreCase("-1") && !code.equalsIgnoreCase("7071")) || !(message.obj instanceof String))
                    break;
                String bookmarkId = (String)message.obj;
                if (!ErrorDialog.isShowing(this.owner.context))
                    new ErrorDialog(this.owner.context).show(code, new ResendBookmarkCallback(this, bookmarkId));
                break;
            }
            case 97:
                if ("0".equals(code))
                {
                    Toast.makeText(this.owner.context, this.owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only 7071 offers a retry here, with obj cast to the id list; every other
                // non-zero code shows the local-delete toast.
                if (code.equalsIgnoreCase("7071"))
                {
                    ArrayList bookmarkIds = (ArrayList)message.obj;
                    if (!ErrorDialog.isShowing(this.owner.context))
                        new ErrorDialog(this.owner.context).show(code, new ResendBookmarkIdsCallback(this, bookmarkIds));
                    break;
                }
                Toast.makeText(this.owner.context, this.owner.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
                break;
            // Any non-zero code, including -1, shows the local-delete toast, and no retry is
            // offered.
            case 99:
                if ("0".equals(code))
                {
                    Toast.makeText(this.owner.context, this.owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(this.owner.context, this.owner.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }
}
