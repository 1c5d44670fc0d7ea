/*
 * Share action of the local book detail dialog: it logs an analytics event, dismisses the detail
 * dialog, and opens a CommentDialog built from the entry's name, logo, ids, chapter and content
 * type. A new CommentDialog is made only when none exists or the last one is no longer showing. It
 * is stored back on the detail dialog, so a later click can check it.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.book.CommentDialog;
import com.obletec.bplusc.util.Analytics;

final class ShareClickListener implements View.OnClickListener {
	
	final LocalBookDetailDialog dialog;
	
	ShareClickListener(LocalBookDetailDialog localBookDetailDialog) {
		
		this.dialog = localBookDetailDialog;
	}

	@Override
	public final void onClick(View view) {
		
		Analytics.getInstance();
		Analytics.onEvent(this.dialog.context, "bs_longPC_delete", "");
		dialog.dismiss();
		if (dialog.readerDialog == null
				|| !dialog.readerDialog.isShowing()) {
			
			dialog.readerDialog = new CommentDialog(dialog.context,
					null,
					dialog.bookItem.book.contentName,
					dialog.bookItem.book.bigLogo,
					"1", 
					dialog.bookItem.book.contentId,
					dialog.bookItem.book.chapterId,
					dialog.bookItem.book.chapterName,
					dialog.bookItem.book.contentType);
			
			dialog.readerDialog.show();
		}
	}
}
