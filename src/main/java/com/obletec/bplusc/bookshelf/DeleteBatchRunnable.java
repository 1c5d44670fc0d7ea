/*
 * Confirm action of the batch delete dialog: when run, it reads the checkbox at that moment and
 * passes the list and that flag to BookshelfActions.deleteBooks, which shows progress and starts
 * the worker thread.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.CheckBox;

import java.util.List;

final class DeleteBatchRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final List bookshelfItems;
	private final CheckBox checkBox;

	DeleteBatchRunnable(BookshelfActions bookshelfActions,
			List items, CheckBox checkBox) {
		
		this.bookshelf = bookshelfActions;
		this.bookshelfItems = items;
		this.checkBox = checkBox;
	}

	@Override
	public final void run() {
		
		boolean isChecked = this.checkBox.isChecked();
		this.bookshelf.deleteBooks(this.bookshelfItems, isChecked);
	}
}
