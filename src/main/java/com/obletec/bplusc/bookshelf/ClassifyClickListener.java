/*
 * Handles the folder action of the local book detail dialog. It logs an analytics event, then
 * checks for folders. If none exist yet, it opens NewFolderDialog with a one-item list holding the
 * current entry. Otherwise it opens a full-width, bottom-aligned folder picker that gets the
 * dialog's folder callback. The detail dialog is dismissed after either dialog is shown.
 */
package com.obletec.bplusc.bookshelf;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.folder.FolderPickerDialog;
import com.obletec.bplusc.bookshelf.folder.NewFolderDialog;
import com.obletec.bplusc.util.Analytics;

import java.util.ArrayList;
import java.util.List;

final class ClassifyClickListener implements View.OnClickListener {
	
	final LocalBookDetailDialog dialog;

	ClassifyClickListener(LocalBookDetailDialog localBookDetailDialog) {
		
		this.dialog = localBookDetailDialog;
	}

	@Override
	public final void onClick(View view) {
		
		Analytics.getInstance();
		Analytics.onEvent(this.dialog.context, "bs_longPC_classTo", "");
		List folders = ReadRecordManager.getInstance(this.dialog.context).getFolders();
		if (folders.size() == 0) {
			
			// Wrapped in a list because NewFolderDialog takes a list of entries.
			List selectedItems = new ArrayList();
			selectedItems.add(this.dialog.bookItem);
			new NewFolderDialog(this.dialog.context, selectedItems).show();
		} else {
			
			FolderPickerDialog pickFolderDialog = new FolderPickerDialog(this.dialog.context, this.dialog.bookItem,
					this.dialog.folderCallback);
			DisplayMetrics dm = this.dialog.getContext().getResources().getDisplayMetrics();
			Window dialogWindow = pickFolderDialog.getWindow();
			// dimAmount takes effect only with FLAG_DIM_BEHIND, added below.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.dimAmount = 0.25f;
			lp.alpha = 0.95f;
			// Full display width in pixels, taken from the detail dialog's resources.
			lp.width = dm.widthPixels;
			
			dialogWindow.setAttributes(lp);
			pickFolderDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			Window window = pickFolderDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			
			pickFolderDialog.setCanceledOnTouchOutside(true);
			pickFolderDialog.show();
		}
		this.dialog.dismiss();
	}
}
