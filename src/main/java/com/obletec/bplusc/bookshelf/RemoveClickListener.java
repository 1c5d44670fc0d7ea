package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.util.Analytics;

/**
 * Delete action. It closes the detail dialog and shows the single-entry confirmation through a new
 * BookshelfActions wired to DetailFolderCallback.
 */
final class RemoveClickListener implements View.OnClickListener {
	
	final LocalBookDetailDialog dialog;

	RemoveClickListener(
			LocalBookDetailDialog localBookDetailDialog) {
		
		this.dialog = localBookDetailDialog;
	}

	@Override
	public final void onClick(View view) {
		
		Analytics.getInstance();
		Analytics.onEvent(this.dialog.context, "bs_longPC_delete", "");
		this.dialog.dismiss();
		
		Context dialogContext = this.dialog.context;
		FolderCallback detailCallback = new DetailFolderCallback(this.dialog);
		BookshelfActions actions = new BookshelfActions(dialogContext,
				detailCallback);
		BookshelfItem selectedItem = this.dialog.bookItem;
		actions.showDeleteConfirm(selectedItem);
	}
}
