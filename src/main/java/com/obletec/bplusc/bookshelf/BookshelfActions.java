/*
 * Drives deletion and folder reset of bookshelf entries. The two confirm methods build a dialog
 * whose confirm action either calls deleteBooks or shows progress and starts an item worker
 * itself; deleteBooks and resetBooks show a progress dialog and then start a worker thread. Each
 * worker ends by messaging handler, whose handleMessage calls dismissProgress to refresh the
 * folder callback and close the dialog, or calls dismissProgress directly when there is no
 * handler. The progress dialog lives in a static field, so it is shared by every instance and
 * isProgressShowing needs no instance.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.ConfirmDialog;
import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.reader.ui.ButtonDrawables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookshelfActions {

	/**
	 * Read by the worker runnables of this package for record managers, notifications and toasts.
	 */
	Context context;

	private FolderCallback folderCallback;

	/**
	 * Static, so the latest dialog from any instance is the one dismissProgress closes and
	 * isProgressShowing reports on.
	 */
	private static LoadingDialog progressDialog;

	public BookshelfActions(Context context, FolderCallback folderCallback) {
		
		this.context = context;
		this.folderCallback = folderCallback;
	}

	/**
	 * Shows a full-width, bottom-aligned confirm dialog for one entry. The checkbox row appears
	 * only for status 4 entries. On confirm, DeleteItemRunnable reads the checkbox at that moment,
	 * so toggling it before confirming sets the deleteLocal flag passed down to the worker.
	 */
	public final void showDeleteConfirm(BookshelfItem bookshelfItem) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		View dialogView = layoutInflater.inflate(R.layout.bookstore_dialog, null);
		TextView titleText = (TextView)dialogView.findViewById(R.id.TitleText);
		titleText.setTextColor(ButtonDrawables.getColor(R.color.blue));
		TextView tvBinded = (TextView) dialogView.findViewById(R.id.DialogText);
		tvBinded.setTextColor(ButtonDrawables.getColor(R.color.content_text_color));
		RelativeLayout rlBindCheckBox = (RelativeLayout) dialogView.findViewById(R.id.DialogLinearLayout_checkbox);
		LinearLayout llBindText = (LinearLayout) dialogView.findViewById(R.id.DialogLinearLayout);
		TextView tvCheckBox = (TextView) dialogView.findViewById(R.id.DialogText_checkbox);
		tvCheckBox.setTextColor(ButtonDrawables.getColor(R.color.cmalertdialog_cancelbtn_text_color));
		CheckBox cbBindCheckBox = (CheckBox) dialogView.findViewById(R.id.DialogImage_checkbox);
		
		tvBinded.setText(context.getString(R.string.delete_current_downloading));
		// Only when the checkbox row is shown does the text block get its top, bottom and left
		// margins from dimension resources.
		if (bookshelfItem.status == 4) {
			rlBindCheckBox.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			params.bottomMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			params.leftMargin = (int) context.getResources().getDimension(R.dimen.content_text_margin_left);
			llBindText.setLayoutParams(params);
			
			rlBindCheckBox.setOnClickListener(new CheckBoxToggleListener(this, cbBindCheckBox));
		} else {
			rlBindCheckBox.setVisibility(View.GONE);
		}
		
		Runnable runnable = new DeleteItemRunnable(this, bookshelfItem, cbBindCheckBox);
		ConfirmDialog alertDialog = new ConfirmDialog(this.context, dialogView).setOnConfirm(runnable);
		alertDialog.getDialog().setCanceledOnTouchOutside(true);
		Window dialogWindow = alertDialog.getDialog().getWindow();
		WindowManager.LayoutParams lp = alertDialog.getDialog().getWindow().getAttributes();
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// dimAmount takes effect only with FLAG_DIM_BEHIND, which is added below.
		lp.alpha = 0.95f;
		lp.dimAmount = 0.25f;
		// Full display width in pixels; for example, 1080 on a 1080-pixel-wide display, so the
		// dialog spans the bottom edge.
		lp.width = dm.widthPixels;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		alertDialog.getDialog().getWindow().setAttributes(lp);
		alertDialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		alertDialog.show();
	}

	/**
	 * Batch variant: confirmStr becomes the message, and the checkbox row is shown if at least one
	 * entry has status 4; the scan stops at the first such entry. Unlike showDeleteConfirm, the
	 * window keeps its default size, position and dimming.
	 */
	public final void showBatchConfirm(List<BookshelfItem> bookshelfItems, String confirmStr) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		View dialogView = layoutInflater.inflate(R.layout.bookstore_dialog, null);
		TextView tvBinded = (TextView) dialogView.findViewById(R.id.DialogText);
		tvBinded.setTextColor(ButtonDrawables.getColor(R.color.content_text_color));
		RelativeLayout rlBindCheckBox = (RelativeLayout) dialogView.findViewById(R.id.DialogLinearLayout_checkbox);
		LinearLayout llBindText = (LinearLayout) dialogView.findViewById(R.id.DialogLinearLayout);
		TextView tvCheckBox = (TextView) dialogView.findViewById(R.id.DialogText_checkbox);
		tvCheckBox.setTextColor(ButtonDrawables.getColor(R.color.cmalertdialog_cancelbtn_text_color));
		CheckBox cbBindCheckBox = (CheckBox) dialogView.findViewById(R.id.DialogImage_checkbox);
		
		tvBinded.setText(confirmStr);
		Iterator<BookshelfItem> iterator = bookshelfItems.iterator();
		boolean hasLocalBook = false;
		BookshelfItem item;
		while(iterator.hasNext()) {
			item = iterator.next();
			if (item.status == 4) {
				hasLocalBook = true;
				break;
			}
		}
		
		if (hasLocalBook) {
			rlBindCheckBox.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			params.bottomMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			params.leftMargin = (int) context.getResources().getDimension(R.dimen.content_text_margin_left);
			llBindText.setLayoutParams(params);
		} else {
			rlBindCheckBox.setVisibility(View.GONE);
		}
		// The toggle listener is attached in both cases; while the row is gone it cannot be
		// clicked.
		rlBindCheckBox.setOnClickListener(new CheckBoxToggleListener(this, cbBindCheckBox));
		Runnable runnable = new DeleteBatchRunnable(this, bookshelfItems, cbBindCheckBox);
		ConfirmDialog alertDialog = new ConfirmDialog(this.context, dialogView).setOnConfirm(runnable);
		alertDialog.getDialog().setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	/**
	 * A null list does nothing and shows no progress. Bookmarks of status 2 and 3 entries are
	 * deleted here on the calling thread, keyed by contentId, before the remaining per-entry
	 * cleanup moves to a new thread. An empty list still shows progress, which the worker closes
	 * at once.
	 */
	public final void deleteBooks(List<BookshelfItem> bookshelfItems, boolean isDelete) {
		
		if (bookshelfItems != null) {
			showProgress();
			List<String> bookmarkIds = new ArrayList<String>();
			int size = bookshelfItems.size();
			BookshelfItem item;
			DownloadData downloadData;
			for (int i = 0; i < size; i++) {
				item = bookshelfItems.get(i);
				if (item.status == 2
						|| item.status == 3) {
					downloadData = item.book;
					bookmarkIds.add(downloadData.contentId);
				}
			}
			
			BookmarkManager bookMarkManager = new BookmarkManager(this.context);
			bookMarkManager.deleteBookmarks(bookmarkIds);
			Runnable taskRunnable = new BatchTaskRunnable(this, bookshelfItems, isDelete);
			new Thread(taskRunnable).start();
		}
	}

	/**
	 * Clears the folder of each entry on a new thread; a null list is ignored. The progress dialog
	 * shown first is closed by ResetItemRunnable's message.
	 */
	public final void resetBooks(List<BookshelfItem> bookshelfItems) {
		
		if (bookshelfItems != null) {
			showProgress();
			ResetItemRunnable resetItemRunnable = new ResetItemRunnable(this, bookshelfItems);
			new Thread(resetItemRunnable).start();
		}
	}

	/**
	 * Built during construction, so the no-argument Handler constructor binds it to the Looper of
	 * the constructing thread; constructing on a thread without a Looper throws. Workers post
	 * their completion message here so that dismissProgress runs on that thread.
	 */
	Handler handler = new DismissHandler(this);

	// Asks the download service to drop the task of this item.
	void deleteDownloadTask(DownloadData downloadData) {
		
		// Same request shape as the per-chapter requests in the worker runnables: the url under
		// "url" and the record under "downloadData".
		DownloadRequest downloadRequest = new DownloadRequest(
				null, DownloadAction.DOWNLOAD_DELETE);
		Bundle bundle = new Bundle();
		bundle.putString("url", downloadData.url);
		bundle.putSerializable("downloadData", downloadData);
		downloadRequest.send(bundle);
	}
	
	final void showProgress() {
		
		// Each call replaces the static reference with a new dialog.
		progressDialog = new LoadingDialog(this.context);
		progressDialog.showLoading(5);
	}
	
	final void dismissProgress() {
		
		// The refresh runs before the dialog closes, and only when a callback was given.
		if (folderCallback != null)
			folderCallback.refresh();
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes isProgressShowing return false and makes a repeated call
			// skip the dismiss.
			progressDialog = null;
		}
	}
	
	/**
	 * Returns false both when no dialog exists and when the held dialog is no longer showing.
	 */
	public static boolean isProgressShowing() {
		
		boolean isShowing = false;
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				isShowing = true;
			} else {
				isShowing = false;
			}
		}

		return isShowing;
	}
}
