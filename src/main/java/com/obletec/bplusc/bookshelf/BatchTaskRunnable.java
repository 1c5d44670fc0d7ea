/*
 * Deletes a batch of bookshelf entries on the worker thread started by
 * BookshelfActions.deleteBooks. Each entry's status picks its cleanup: the recent record for
 * status 1, the download record for 2, the local book for 4, and for 3 the downloaded data plus
 * any pending download task. Entries with any other status are skipped. After the loop it sends
 * message 5 to the handler of BookshelfActions, so dismissProgress refreshes the folder view and
 * closes the progress dialog on the handler's thread. Without a handler it calls dismissProgress
 * directly.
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

final class BatchTaskRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final List bookshelfItems;
	/**
	 * Passed to deleteLocalBook for status 4 entries; it is the checkbox state read when the batch
	 * was confirmed.
	 */
	private final boolean deleteLocal;

	BatchTaskRunnable(BookshelfActions bookshelfActions,
			List items, boolean deleteLocal) {
		
		this.bookshelf = bookshelfActions;
		this.bookshelfItems = items;
		this.deleteLocal = deleteLocal;
	}

	@Override
	public final void run() {
		
		int size = bookshelfItems.size();
		for (int i = 0; i < size; i++) {
			
			// The list is raw, so every element must be a BookshelfItem or this cast throws
			// ClassCastException.
			BookshelfItem item = (BookshelfItem) bookshelfItems.get(i);
			if (item.status == 1) {
				
				ReadRecordManager.getInstance(this.bookshelf.context).deleteRecentRecord(item.book.contentId);
			} else if (item.status == 2) {
				
				ReadRecordManager.getInstance(this.bookshelf.context).deleteDownloadRecord(item.book.contentId);
			} else if (item.status == 4) {
				
				ReadRecordManager recordManager = ReadRecordManager
						.getInstance(this.bookshelf.context);
				recordManager.deleteLocalBook(item.book, this.deleteLocal);
			} else if (item.status == 3) {
				
				String activeId = RecentlyReadNotifier.activeNotificationId;
				String notificationId = item.book.notificationId;
				// The null check keeps an unset active id from throwing; a null notificationId
				// just fails equals, so the notification stays.
				if (activeId != null && activeId.equals(notificationId)) {
					RecentlyReadNotifier.cancelNotification(this.bookshelf.context,
							NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
				}
				
				String contentType = item.book.contentType;
				
				// contentType must be non-null here. For types 2, 5 and 6 the records come from
				// getChapterDownloads and are removed one by one; every other type is handled as a
				// single record.
				if (contentType.equals("2")
						|| contentType.equals("5")
						|| contentType.equals("6")) {
					List chapters = ReadRecordManager
							.getInstance(this.bookshelf.context).getChapterDownloads(item.book);
					int j = 0;
					if (chapters.size() > 0) {
						while (j < chapters.size()) {
							DownloadData chapter = (DownloadData) chapters
									.get(j);
							Logger.debug("dev1", "delete book , chaptername is " + chapter.chapterName
									+ "  contentName is " + chapter.contentName + "   status" + chapter.downloadState);
							// downloadState is compared with enum ordinals, so it holds an
							// ordinal; reordering the DownloadState constants would change which
							// chapters match.
							int chapterStatus = chapter.downloadState;
							// Only chapters still starting or waiting get a delete request to the
							// download service, but every chapter's record is removed after this
							// check.
							if (chapterStatus == DownloadState.DOWNLOAD_STARTING.ordinal()
									|| chapterStatus == DownloadState.DOWNLOAD_WAIT.ordinal()) {
								DownloadRequest deleteRequest = new DownloadRequest(
										null, DownloadAction.DOWNLOAD_DELETE);
								Bundle bundle = new Bundle();
								bundle.putString("url", chapter.url);
								bundle.putSerializable("downloadData",
										chapter);
								deleteRequest.send(bundle);
							}
							
							ReadRecordManager.getInstance(this.bookshelf.context).deleteDownloadData(chapter);
							j++;
						}
					}
				} else {
					DownloadData book = item.book;
					// The record is removed before any task request is sent; that request carries
					// this same DownloadData in its bundle.
					ReadRecordManager.getInstance(this.bookshelf.context).deleteDownloadData(book);
					int state = book.downloadState;
					// Starting, waiting, paused and failed downloads each get one delete request
					// through deleteDownloadTask; any other state only loses its record.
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
						// A preset book needs both a non-empty filePath and the isPreSetBook=1
						// marker in its url before its preset row is deleted.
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
		}
		
		// With no handler, dismissProgress runs here on the worker thread.
		if (bookshelf.handler != null) {
			bookshelf.handler.sendEmptyMessage(5);
		} else {
			bookshelf.dismissProgress();
		}
	}
}
