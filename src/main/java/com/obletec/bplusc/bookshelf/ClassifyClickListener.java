package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.bookshelf.folder.FolderPickerDialog;
import com.obletec.bplusc.bookshelf.folder.NewFolderDialog;
import com.obletec.bplusc.util.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder action. With no folders yet, it opens NewFolderDialog for this one item. Otherwise it
 * shows a full-width FolderPickerDialog at the bottom of the screen.
 */
final class ClassifyClickListener implements View.OnClickListener {
	
	final LocalBookDetailDialog dialog;

	ClassifyClickListener(LocalBookDetailDialog localBookDetailDialog) {
		
		this.dialog = localBookDetailDialog;
	}

	@Override
	public final void onClick(View view) {
		
		Analytics.getInstance();
		Analytics.onEvent(this.dialog.context, "bs_longPC_classTo", "");
		Context context = this.dialog.context;
		List folders = ReadRecordManager.getInstance(context).getFolders();
		if (folders.size() == 0) {
			
			Context folderContext = this.dialog.context;
			List selectedItems = new ArrayList();
			BookshelfItem selectedItem = this.dialog.bookItem;
			selectedItems.add(selectedItem);
			new NewFolderDialog(folderContext, selectedItems).show();
		} else {
			
			Context pickerContext = this.dialog.context;
			BookshelfItem selectedItem = this.dialog.bookItem;
			FolderCallback folderCallback = this.dialog.folderCallback;
			
			FolderPickerDialog pickFolderDialog = new FolderPickerDialog(pickerContext, selectedItem, 
					folderCallback);
			DisplayMetrics dm = this.dialog.getContext().getResources().getDisplayMetrics();
			Window dialogWindow = pickFolderDialog.getWindow();
			// dimAmount takes effect only with FLAG_DIM_BEHIND, added below.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.dimAmount = 0.25f;
			lp.alpha = 0.95f;
			lp.width = dm.widthPixels;
			
			dialogWindow.setAttributes(lp);
			pickFolderDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			Window window = pickFolderDialog.getWindow();
			int gravity = Gravity.BOTTOM;
			window.setGravity(gravity);
			int id = R.style.mystyle;
			window.setWindowAnimations(id);
			
			boolean canceledOnTouchOutside = true;
			pickFolderDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			pickFolderDialog.show();
		}
		// The detail dialog closes in both branches, after the next dialog is shown.
		this.dialog.dismiss();
	}
}
