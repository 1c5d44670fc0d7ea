package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.model.DownloadData;

public final class BookshelfItem extends BookshelfEntry {
	
	/**
	 * Must be non-null; the delete and detail code read its fields directly.
	 */
	public DownloadData book;
	// Kind of entry; selects how the entry is deleted.
	public int status = 3;
}
