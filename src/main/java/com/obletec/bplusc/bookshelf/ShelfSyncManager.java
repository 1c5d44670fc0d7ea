/*
 * Handler that starts cloud shelf requests and handles their replies in handleMessage, where arg1
 * is an error code and what is the request type. sync sends each shelf entry's id, name and type
 * as parallel lists, and syncUpdate asks for the cloud shelf. A restore reply adds missing books
 * to ReadRecordStore and notifies the refresh listener. Once release clears the context, replies
 * are dropped.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.ShelfItem;
import com.obletec.bplusc.presenter.CloudShelfPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的云端同步：sync 把本地书架上传到云端，syncUpdate 把云端书架上本地没有的书加到书架（阅读记录）
 */
final class ShelfSyncManager extends Handler
{
    private Context context;

    private ShelfRefreshListener refreshListener;

    ShelfSyncManager(Context context)
    {
        this.context = context;
    }

    void setRefreshListener(ShelfRefreshListener listener)
    {
        refreshListener = listener;
    }

    void sync()
    {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> types = new ArrayList<String>();
        for (Object o : new ShelfDataManager(context).loadBooks())
        {
            BookshelfItem item = (BookshelfItem) o;
            ids.add(item.book.contentId);
            // String.valueOf turns a null name or type into the text null, so the three lists stay
            // the same length and aligned by index.
            names.add(String.valueOf(item.book.contentName));
            types.add(String.valueOf(item.book.contentType));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("contentId", ids);
        bundle.putStringArrayList("bookName", names);
        bundle.putStringArrayList("contentType", types);
        new CloudShelfPresenter(this, true).sendRequest(bundle);
    }

    void syncUpdate()
    {
        new CloudShelfPresenter(this, false).sendRequest(null);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // After release, late replies are ignored instead of touching a cleared context.
        if (context == null)
        {
            return;
        }
        // Any nonzero arg1 is shown as a long error toast; no refresh and no success toast follow.
        if (msg.arg1 != 0)
        {
            Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(msg.arg1)), Toast.LENGTH_LONG).show();
            return;
        }
        if (msg.what == CloudShelfPresenter.TYPE_RESTORE)
        {
            List<ResultNode> books = ((BookmarkResult) msg.obj).getNodes("Response.GetCloudBookshelfRsp.BookList.Book");
            // A reply with no Book nodes still refreshes the shelf and shows the done toast.
            for (ResultNode book : books == null ? new ArrayList<ResultNode>() : books)
            {
                ShelfItem item = new ShelfItem();
                item.contentId = ChapterInfoParser.text(book, "contentId");
                item.bookName = ChapterInfoParser.text(book, "bookName");
                item.contentType = ChapterInfoParser.text(book, "contentType");
                item.chapterInfo.chapterId = ChapterInfoParser.text(book, "chapterId");
                item.bigLogo = ChapterInfoParser.text(book, "bigLogo");
                item.source = "cloud";
                // Books already present are left as they are, so cloud data never replaces a local
                // record.
                if (!ReadRecordStore.getInstance().contains(item.contentId))
                {
                    ReadRecordStore.getInstance().add(item);
                }
            }
            if (refreshListener != null)
            {
                refreshListener.refreshSyncUpdate();
            }
        }
        // Reached for both request types, so a successful upload shows the same toast without a
        // reload.
        Toast.makeText(context, R.string.cloud_sync_done, Toast.LENGTH_SHORT).show();
    }

    void release()
    {
        context = null;
        refreshListener = null;
    }
}
