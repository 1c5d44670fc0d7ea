package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

final class BookmarkClickListener implements View.OnClickListener {
	final ListeningDiskFragment fragment;

	BookmarkClickListener(ListeningDiskFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		if (ListeningBookActivity.getInstance() != null) {
			// setSkipFlag gets the bookmark state shown before this click, and is set before
			// addBookmark runs.
			ListeningBookActivity.getInstance().setSkipFlag(
					fragment.bookmarked);
			ListeningBookActivity.getInstance().addBookmark();
		}
	}
}
