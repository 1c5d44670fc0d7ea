package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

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

/**
 * Worker half of a single delete. It removes records by status and cancels downloads still in
 * progress, then dismisses the progress. Statuses other than 1 to 4 only dismiss.
 */
final class ItemTaskRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final BookshelfItem bookshelfItem;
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
			
			Context recentContext = this.bookshelf.context;
			String recentBookId = item.book.contentId;
			ReadRecordManager.getInstance(recentContext).deleteRecentRecord(recentBookId);
		} else if (item.status == 2) {
			
			Context downloadContext = this.bookshelf.context;
			String downloadBookId = item.book.contentId;
			ReadRecordManager.getInstance(downloadContext).deleteDownloadRecord(downloadBookId);
		} else if (item.status == 4) {
			
			DownloadData localBook = item.book;
			ReadRecordManager recordManager = ReadRecordManager.getInstance(this.bookshelf.context);
			// Taken from the confirm checkbox and used only in this branch.
			boolean delete = this.deleteLocal;
			recordManager.deleteLocalBook(localBook, delete);
		} else if (item.status == 3) {
			
			String activeId = RecentlyReadNotifier.activeNotificationId;
			String notificationId = item.book.notificationId;
			// Cancels the download notification only when it belongs to this book.
			if (activeId != null && activeId.equals(notificationId)) {
				
				Context notifierContext = this.bookshelf.context;
				RecentlyReadNotifier.cancelNotification(notifierContext,
						NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
			}
			
			String contentType = item.book.contentType;
			// Types 2, 5 and 6 are stored per chapter, so every chapter record is deleted.
			// contentType must be non-null.
			if (contentType.equals("2")
					|| contentType.equals("5")
					|| contentType.equals("6")) {
				
				DownloadData book = item.book;
				Context chapterContext = this.bookshelf.context;
				List chapters = ReadRecordManager
						.getInstance(chapterContext).getChapterDownloads(book);
				int index = 0;
				if (chapters.size() > 0) {
					while (index < chapters.size()) {
						DownloadData chapter = (DownloadData) chapters
								.get(index);
						String chapterName = chapter.chapterName;
						String contentName = chapter.contentName;
						int chapterStatus = chapter.downloadState;
						Logger.debug(
								"dev1",
								new StringBuilder()
										.append("delete book , chaptername is ")
										.append(chapterName).append("  contentName is ")
										.append(contentName).append("   status")
										.append(chapterStatus).toString());
						// A chapter has one status, so at most one of these two requests is sent
						// before its record is removed.
						if (chapter.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()) {
							DownloadAction deleteAction = DownloadAction.DOWNLOAD_DELETE;
							DownloadRequest deleteRequest = new DownloadRequest(null, deleteAction);
							Bundle bundle = new Bundle();
							String url = chapter.url;
							bundle.putString("url", url);
							bundle.putSerializable("downloadData", chapter);
							deleteRequest.send(bundle);
						}
						if (chapter.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()) {
							DownloadAction deleteAction = DownloadAction.DOWNLOAD_DELETE;
							DownloadRequest deleteRequest = new DownloadRequest(null, deleteAction);
							Bundle bundle = new Bundle();
							String url = chapter.url;
							bundle.putString("url", url);
							bundle.putSerializable("downloadData", chapter);
							deleteRequest.send(bundle);
						}
						Context recordContext = this.bookshelf.context;
						ReadRecordManager recordManager = ReadRecordManager.getInstance(recordContext);
						recordManager.deleteDownloadData(chapter);
						index++;
					}
				}
			} else {
				// Single-record book. The record is deleted, then a delete request goes out only
				// if the download is starting, waiting, paused or failed.
				DownloadData book = item.book;
				Context recordContext = this.bookshelf.context;
				ReadRecordManager
						.getInstance(recordContext).deleteDownloadData(book);
				
				// Read from the in-memory object, so deleting the record first does not change it.
				int state = book.downloadState;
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
					
					// Preset cleanup needs a non-empty filePath and isPreSetBook=1 in the url.
					String filePath = book.filePath;
					if (!CodeParser.isEmpty(filePath)) {
						
						String url = book.url;
						if (url != null) {
							
							DownloadData checkedBook = book;
							String checkedUrl = checkedBook.url;
							if (checkedUrl.contains("isPreSetBook=1")) {
								String contentId = book.contentId;
								DatabaseManager.getInstance().deletePresetBook(contentId);
							}
						}
					}
				}
			}
		}
		// Message 5 makes DismissHandler run dismissProgress on the handler's thread. The direct
		// call is the fallback.
		if (this.bookshelf.handler != null) {
			Handler dismissHandler = this.bookshelf.handler;
			int what = 5;
			dismissHandler.sendEmptyMessage(what);
		} else {
			final BookshelfActions dismissTarget = bookshelf;
			dismissTarget.dismissProgress();
		}
	}
}
