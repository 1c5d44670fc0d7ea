/*
 * Sends add and delete bookmark requests for book content and reacts to the add answer.
 * addBookmark stores its arguments so that ResendAddBookmarkCallback can repeat the request, then
 * hands a Bundle to AddBookmarkPresenter. The delete methods first resolve content ids to bookmark
 * ids, preferring ReadRecordStore and falling back to LocalBookmarkDb. Each presenter gets the
 * BookmarkHandler created in the constructor, which routes answers back here or shows toasts. When
 * no id is found, the network is down or the login is not verified, the delete methods only show
 * the local-delete toast and send nothing.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.database.LocalBookmarkDb;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkDeletePresenter;
import com.obletec.bplusc.presenter.DeleteBookmarksPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.parser.BookmarkConverter;
import com.obletec.bplusc.util.CodeParser;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkManager
{
    /**
     * When false, the next answer handled is shown to nobody and the flag goes back to true; it
     * starts as true.
     */
    boolean pending = true;
    /**
     * The contentId, chapterId and position fields hold the arguments of the last add request
     * sent; the resend callback reuses them, and onAddBookmarkResult uses contentId to find the
     * record to update.
     */
    String contentId;
    String chapterId;
    int position;
    Context context;
    /**
     * BookmarkHandler dismisses this at the start of every message; it may stay null.
     */
    protected DialogOwner dialogOwner;
    Handler handler;

    public BookmarkManager(Context context)
    {
        this.handler = new BookmarkHandler(this);
        this.context = context;
    }

    public final void addBookmark(String contentId, int position, String chapterId, boolean pending)
    {
        // Without network or login the call returns silently: no toast, and the saved fields and
        // pending keep their old values.
        if (NetworkManager.getInstance().isNetworkAvailable() && LoginInfo.isLoggedIn())
        {
            this.pending = pending;
            this.contentId = contentId;
            this.chapterId = chapterId;
            this.position = position;
            Bundle bundle = new Bundle();
            bundle.putString("contentID", contentId);
            bundle.putString("chapterID", chapterId);
            bundle.putInt("position", position);
            // Mark type 3 is sent as given.
            bundle.putInt("markType", 3);
            new AddBookmarkPresenter(this.handler).sendRequest(bundle);
        }
    }

    public final void deleteBookmark(String contentId)
    {
        if (contentId != null)
        {
            BookmarkRecord record = ReadRecordStore.getInstance().getBookmark(contentId);
            String bookmarkId;
            // A stored id counts only if it is non-null and non-empty; otherwise LocalBookmarkDb
            // is asked for the same content id.
            if ((record != null) && (record.bookmarkId != null) && (!"".equals(record.bookmarkId)))
                bookmarkId = record.bookmarkId;
            else
                bookmarkId = LocalBookmarkDb.getInstance().getBookmarkId(contentId);
            if (bookmarkId == null || "".equals(bookmarkId))
            {
                Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
            }
            else if (!NetworkManager.getInstance().isNetworkAvailable())
            {
                Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
            }
            else if (!LoginInfo.isLoginVerified())
            {
                Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
            }
            else
            {
                BookmarkDeletePresenter presenter = new BookmarkDeletePresenter(this.handler);
                Bundle bundle = new Bundle();
                bundle.putString("bookmarkId", bookmarkId);
                presenter.sendRequest(bundle);
            }
        }
    }

    /**
     * contentIds must not be null. Null entries are skipped and content with no resolvable id is
     * left out, so a single request carries only the ids found. For ["a", null, "b"] where only
     * "b" has an id, the request holds just the id of "b".
     */
    public final void deleteBookmarks(List contentIds)
    {
        ReadRecordStore recordStore = ReadRecordStore.getInstance();
        ArrayList<String> bookmarkIds = new ArrayList<>();
        int size = contentIds.size();
        for (int i = 0; i < size; i++)
        {
            if (contentIds.get(i) != null)
            {
                BookmarkRecord record = recordStore.getBookmark((String)contentIds.get(i));
                if ((record != null) && (record.bookmarkId != null) && (!"".equals(record.bookmarkId)))
                {
                    bookmarkIds.add(record.bookmarkId);
                }
                else
                {
                    String bookmarkId = LocalBookmarkDb.getInstance().getBookmarkId((String)contentIds.get(i));
                    if ((bookmarkId != null) && (!"".equals(bookmarkId)))
                        bookmarkIds.add(bookmarkId);
                }
            }
        }
        // If none of the given contents had an id, no request is sent.
        if (bookmarkIds.size() <= 0)
        {
            Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
        }
        else if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
        }
        else if (!LoginInfo.isLoginVerified())
        {
            Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
        }
        else
        {
            DeleteBookmarksPresenter presenter = new DeleteBookmarksPresenter(this.handler);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("bookmarkIds", bookmarkIds);
            presenter.sendRequest(bundle);
        }
    }

    public final void setDialogOwner(DialogOwner dialogOwner)
    {
        this.dialogOwner = dialogOwner;
    }

    // Handles the server answer to an add-bookmark request: shows the result and stores the returned bookmark id.
    void onAddBookmarkResult(String code, BookmarkResult result)
    {
        // CodeParser.parseInt falls back to -1, so a non-numeric code is handled like code -1 and
        // offers a retry.
        if (CodeParser.parseInt(code, -1) == 0)
        {
            // The record is read before the id from this answer is stored below, so "has exist"
            // means the record already had an id when the answer arrived.
            BookmarkRecord record = ReadRecordStore.getInstance().getBookmark(this.contentId);
            if (!this.pending)
                this.pending = true;
            else if ((record != null) && (record.bookmarkId != null) && (!"".equals(record.bookmarkId)))
                Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT).show();
        }
        if ((CodeParser.parseInt(code, -1) != 0) && (CodeParser.parseInt(code, -1) != 3124))
        {
            if (!this.pending)
            {
                this.pending = true;
            }
            else
            {
                // Codes -1 and 7071 get a retry dialog that repeats addBookmark with the saved
                // fields; 3125 has its own message; other codes show nothing.
                switch (CodeParser.parseInt(code, -1))
                {
                case -1:
                case 7071:
                    if (!ErrorDialog.isShowing(this.context))
                        new ErrorDialog(this.context).show(code, new ResendAddBookmarkCallback(this));
                    break;
                case 3124:
                    Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
                    break;
                case 3125:
                    Toast.makeText(this.context, this.context.getString(R.string.server_response_3125), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        }
        else
        {
            // Reached for codes 0 and 3124. The id parsed from the result goes to ReadRecordStore
            // when it holds this content, otherwise to LocalBookmarkDb, and the result is then
            // cleared.
            if (result != null)
            {
                BookmarkConverter.getInstance();
                String bookmarkId = BookmarkConverter.parseBookmark(result).getBookmarkId();
                if (ReadRecordStore.getInstance().contains(this.contentId))
                    ReadRecordStore.getInstance().updateBookmarkId(this.contentId, bookmarkId);
                else
                    LocalBookmarkDb.getInstance().updateBookmarkId(this.contentId, bookmarkId);
                result.clear();
            }
            // Code 3124 gets its toast here because the error branch above excludes it.
            if ((CodeParser.parseInt(code, -1) == 3124) && (this.pending))
                Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
        }
    }
}
