/*
 * Receives the four bookshelf broadcasts registered in LocalBookshelf's constructor and maps each
 * action to an update of the shared shelf. The update is a full reload, a bookmark and
 * recently-read refresh, an image recache, or a download of the member-zone image whose result is
 * delivered to the shelf's imageHandler.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.Logger;

final class BookshelfUpdateReceiver extends BroadcastReceiver
{
    final LocalBookshelf shelf;

    BookshelfUpdateReceiver(LocalBookshelf pShelf)
    {
        this.shelf = pShelf;
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent)
    {
        String action = intent.getAction();
        Logger.debug("LocalBookShelf", "refresh action: " + action);
        if ("refresh_bookshelf_broadcast".equals(intent
                .getAction()))
        {
            // Skipped while the shelf is in edit mode, so the view is left as it is until a later
            // reload.
            if (!shelf.shelfView.isEditMode())
            {
                shelf.shelfView.reload();
            }
        }
        else if ("action_localbookmark_update_datacom.briremex.client".equals(action))
        {
            boolean existedBookMarks = false;
            if (intent != null)
            {
                existedBookMarks = intent.getBooleanExtra(
                        "result", false);
            }
            if (existedBookMarks)
            {
                int type = intent.getIntExtra("type", -1);

                // For example, type 2 or 3 reloads all books, while any other value, including the
                // default -1 when no "type" extra is present, only updates bookmarks.
                if (type == 2 || type == 3)
                {
                    shelf.shelfView.reloadBooks();
                }
                else
                {
                    shelf.shelfView.updateBookmarks();
                }

                shelf.recentlyReadBlock.refresh();
            }
            // Runs whether or not the "result" extra was true.
            shelf.shelfView.updateRecentlyRead();
        }
        else if ("action_localbookshelf_update_imagecom.briremex.client".equals(action))
        {
            // 书架有数据更新，需要重新缓存图片
            shelf.shelfView.updateImages();
            shelf.recentlyReadBlock.refresh();
        }
        else if ("action_memberZoneImage_updatecom.briremex.client"
                .equals(action))
        {
            // 会员专区图片更新，下载新图片
            LocalBookshelf.imageUrl = intent
                    .getStringExtra("URL");
            // The URL is written to the static field before this check, so an empty value still
            // replaces the earlier one but starts no download.
            if (!CodeParser.isEmpty(LocalBookshelf.imageUrl))
            {
                DownloadRequest downloadRequest = new DownloadRequest(
                		shelf.imageHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
                Bundle bundle = new Bundle();
                bundle.putString("url", LocalBookshelf.imageUrl);
                downloadRequest.send(bundle);
            }
        }
    }
}
