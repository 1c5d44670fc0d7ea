/*
 * Worker started by BookshelfActions.resetBooks that takes each entry out of its folder. It sets
 * folderName to an empty string on the entry's own DownloadData and saves it with updateItem, so
 * the caller's items change in place. It then closes the progress dialog through the handler, or
 * directly when there is none.
 */
package com.obletec.bplusc.bookshelf;

import java.util.Iterator;
import java.util.List;

final class ResetItemRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final List bookshelfItems;

	ResetItemRunnable(BookshelfActions bookshelfActions,
			List items) {
		
		this.bookshelf = bookshelfActions;
		this.bookshelfItems = items;
	}

	@Override
	public final void run() {
		
		Iterator iterator = this.bookshelfItems.iterator();
		while (iterator.hasNext()) {
			BookshelfItem item = (BookshelfItem) iterator
					.next();
			item.book.folderName = "";
			ReadRecordManager recordManager = ReadRecordManager.getInstance(this.bookshelf.context);
			recordManager.updateItem(item);
		}
		if (this.bookshelf.handler != null) {
			this.bookshelf.handler
					.sendEmptyMessage(5);
			return;
		}
		this.bookshelf.dismissProgress();
	}
}
