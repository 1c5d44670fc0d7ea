/*
 * Confirm action of the single-entry delete dialog. It shows the progress dialog and does the
 * quick cleanup for the entry's status on the calling thread. It then starts ItemTaskRunnable on a
 * new thread with the checkbox state, and that worker closes the progress dialog when done. A null
 * entry does nothing at all.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.local.LocalFileManager;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.presenter.BookmarkDeletePresenter;
import com.obletec.bplusc.util.CodeParser;

final class DeleteItemRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final BookshelfItem bookshelfItem;
	private final CheckBox checkBox;

	DeleteItemRunnable(BookshelfActions bookshelfActions,
			BookshelfItem bookshelfItem, CheckBox checkBox) {
		
		this.bookshelf = bookshelfActions;
		this.bookshelfItem = bookshelfItem;
		this.checkBox = checkBox;
	}

	@Override
	public final void run() {
		
		// Read on confirm, not when the dialog was built.
		boolean isChecked = this.checkBox.isChecked();
		final BookshelfItem item = this.bookshelfItem;
		if (item != null) {
			this.bookshelf.showProgress();
			if (item.status == 1) {
				
				String bookmarkId = item.book.bookmarkId;
				// For status 1 entries with a bookmark id: with no contentId the bookmark is
				// removed from the local database only; otherwise a delete request goes through
				// BookmarkDeletePresenter.
				if (!CodeParser.isEmpty(bookmarkId)) {
					
					String contentId = item.book.contentId;
					if (CodeParser.isEmpty(contentId)) {
						DatabaseManager.getInstance()
								.deleteBookmark(item.book.bookmarkId);
					} else {
						BookmarkDeletePresenter bookmarkDeletePresenter = new BookmarkDeletePresenter(
								null);
						Bundle bundle = new Bundle();
						bundle.putString("bookmarkId",
								item.book.bookmarkId);
						bookmarkDeletePresenter.sendRequest(bundle);
					}
				}
				// The success toast shows whether or not a bookmark id was present.
				Toast.makeText(this.bookshelf.context, this.bookshelf.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
			}else if (item.status == 2
					|| item.status == 3) {
				
				BookmarkManager bookmarkManager = new BookmarkManager(
						this.bookshelf.context);
				bookmarkManager.deleteBookmark(item.book.contentId);
				
				/* 删除预置书 */
				if (item.status == 3) {
					if (item.book != null) {
						
						String filePath = item.book.filePath;
						if (!CodeParser.isEmpty(filePath)) {
							
							String url = item.book.url;
							if (url != null) {
								
								if (url.contains("isPreSetBook=1")) {
									DatabaseManager.getInstance()
											.deletePresetBook(item.book.contentId);
								}
							}
						}
					}
				}
			} else if (item.status == 6) {
				
				// Status 6 entries are removed through LocalFileManager here; ItemTaskRunnable has
				// no branch for them, so this is their only cleanup.
				LocalFileManager.deleteBook(this.bookshelf.context, item.book.contentId);
			}
			// Status 4 entries have no step above; their deletion, using isChecked, happens only
			// in the worker.
			ItemTaskRunnable itemTaskRunnable = new ItemTaskRunnable(this.bookshelf, item, isChecked);
			new Thread(itemTaskRunnable).start();
		}
	}
}
