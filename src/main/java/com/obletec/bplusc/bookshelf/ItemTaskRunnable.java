/*
 * Worker started by DeleteItemRunnable that finishes deleting one bookshelf entry away from the
 * calling thread. The status picks the cleanup: the recent record for 1, the download record for
 * 2, the local book for 4 using deleteLocal, and for 3 the downloaded data plus any pending
 * download task. For status 3 non-chapter types it also removes the preset book row. Other
 * statuses get no work here. It ends by messaging the BookshelfActions handler, or by calling
 * dismissProgress directly without one, so the progress dialog shown before the thread started is
 * closed.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadNotifier;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.Logger;

import java.util.List;

final class ItemTaskRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final BookshelfItem bookshelfItem;
	/**
	 * Checkbox state from the confirm dialog; only status 4 uses it.
	 */
	private final boolean deleteLocal;

	ItemTaskRunnable(BookshelfActions bookshelfActions,
			BookshelfItem bookshelfItem, boolean deleteLocal) {
		
		this.bookshelf = bookshelfActions;
		this.bookshelfItem = bookshelfItem;
		this.deleteLocal = deleteLocal;
	}

	@Override
	public final void run() {
		
		BookshelfItem item = this.bookshelfItem;
		
		if (item.status == 1) {
			
			ReadRecordManager.getInstance(this.bookshelf.context).deleteRecentRecord(item.book.contentId);
		} else if (item.status == 2) {
			
			ReadRecordManager.getInstance(this.bookshelf.context).deleteDownloadRecord(item.book.contentId);
		} else if (item.status == 4) {
			
			ReadRecordManager recordManager = ReadRecordManager.getInstance(this.bookshelf.context);
			recordManager.deleteLocalBook(item.book, this.deleteLocal);
		} else if (item.status == 3) {
			
			String activeId = RecentlyReadNotifier.activeNotificationId;
			String notificationId = item.book.notificationId;
			// Cancels the download notification only when its id matches this book's; a null
			// active id skips the cancel.
			if (activeId != null && activeId.equals(notificationId)) {
				
				RecentlyReadNotifier.cancelNotification(this.bookshelf.context,
						NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
			}
			
			String contentType = item.book.contentType;
			// contentType must be non-null here. For types 2, 5 and 6 each chapter download record
			// is handled separately.
			if (contentType.equals("2")
					|| contentType.equals("5")
					|| contentType.equals("6")) {
				
				List chapters = ReadRecordManager
						.getInstance(this.bookshelf.context).getChapterDownloads(item.book);
				int index = 0;
				if (chapters.size() > 0) {
					while (index < chapters.size()) {
						DownloadData chapter = (DownloadData) chapters
								.get(index);
						Logger.debug("dev1", "delete book , chaptername is " + chapter.chapterName
								+ "  contentName is " + chapter.contentName + "   status" + chapter.downloadState);
						// These are two separate ifs, but one state can equal only one of the two
						// ordinals, so at most one delete request is sent per chapter.
						if (chapter.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()) {
							DownloadRequest deleteRequest = new DownloadRequest(null, DownloadAction.DOWNLOAD_DELETE);
							Bundle bundle = new Bundle();
							bundle.putString("url", chapter.url);
							bundle.putSerializable("downloadData", chapter);
							deleteRequest.send(bundle);
						}
						if (chapter.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()) {
							DownloadRequest deleteRequest = new DownloadRequest(null, DownloadAction.DOWNLOAD_DELETE);
							Bundle bundle = new Bundle();
							bundle.putString("url", chapter.url);
							bundle.putSerializable("downloadData", chapter);
							deleteRequest.send(bundle);
						}
						// The record goes whatever the state; for example, a paused chapter gets
						// no request but still loses its record.
						ReadRecordManager.getInstance(this.bookshelf.context).deleteDownloadData(chapter);
						index++;
					}
				}
			} else {
				DownloadData book = item.book;
				// The record goes first; the task request follows only for starting, waiting,
				// paused or failed downloads, while any other state just loses the record.
				ReadRecordManager.getInstance(this.bookshelf.context).deleteDownloadData(book);
				
				int state = book.downloadState;
				// downloadState is compared with DownloadState ordinals, so it stores an ordinal
				// and the order of the enum constants matters.
				if (state != DownloadState.DOWNLOAD_STARTING.ordinal()) {
					if (state != DownloadState.DOWNLOAD_WAIT.ordinal()) {
						if (state != DownloadState.DOWNLOAD_PAUSE.ordinal()) {
							if (state != DownloadState.DOWNLOAD_FAIL.ordinal()) {
							} else {
								bookshelf.deleteDownloadTask(book);
							}
						} else {
							bookshelf.deleteDownloadTask(book);
						}
					} else {
						bookshelf.deleteDownloadTask(book);
					}
				} else {
					bookshelf.deleteDownloadTask(book);
				}
				
				/* 删除预置书 */
				if (book != null) {
					
					String filePath = book.filePath;
					// Both a non-empty filePath and the isPreSetBook=1 marker in the url are
					// needed before the preset book row is deleted.
					if (!CodeParser.isEmpty(filePath)) {
						
						String url = book.url;
						if (url != null) {
							
							if (url.contains("isPreSetBook=1")) {
								DatabaseManager.getInstance().deletePresetBook(book.contentId);
							}
						}
					}
				}
			}
		}
		// The handler is bound to the thread that built BookshelfActions, so the dismiss runs
		// there; without it, dismissProgress runs on this worker thread.
		if (this.bookshelf.handler != null) {
			this.bookshelf.handler.sendEmptyMessage(5);
		} else {
			bookshelf.dismissProgress();
		}
	}
}
