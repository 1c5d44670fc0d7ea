/*
 * Delete action of the local book detail dialog: it logs an analytics event, dismisses the detail
 * dialog, then opens the delete confirm through a new BookshelfActions whose folder callback is a
 * DetailFolderCallback built from that dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.util.Analytics;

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
		
		BookshelfActions actions = new BookshelfActions(this.dialog.context,
				new DetailFolderCallback(this.dialog));
		actions.showDeleteConfirm(this.dialog.bookItem);
	}
}
