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
 * Worker half of deleteBooks. It applies the same per-status cleanup as ItemTaskRunnable to every
 * item, then dismisses the progress once for the whole batch.
 */
final class BatchTaskRunnable implements Runnable {
	
	final BookshelfActions bookshelf;
	
	private final List bookshelfItems;
	private final boolean deleteLocal;

	BatchTaskRunnable(BookshelfActions bookshelfActions,
			List items, boolean deleteLocal) {
		
		this.bookshelf = bookshelfActions;
		this.bookshelfItems = items;
		this.deleteLocal = deleteLocal;
	}

	@Override
	public final void run() {
		
		List bookshelfItemList = bookshelfItems;
		// Size is read once, so the list must not shrink while this thread runs.
		int size = bookshelfItemList.size();
		for (int i = 0; i < size; i++) {
			
			BookshelfItem item = (BookshelfItem) bookshelfItems.get(i);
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
				ReadRecordManager recordManager = ReadRecordManager
						.getInstance(this.bookshelf.context);
				// The same checkbox value applies to every status 4 item in the batch.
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
				
				// Types 2, 5 and 6 are stored per chapter. contentType must be non-null.
				if (contentType.equals("2")
						|| contentType.equals("5")
						|| contentType.equals("6")) {
					DownloadData book = item.book;
					Context chapterContext = this.bookshelf.context;
					List chapters = ReadRecordManager
							.getInstance(chapterContext).getChapterDownloads(book);
					int j = 0;
					if (chapters.size() > 0) {
						while (j < chapters.size()) {
							DownloadData chapter = (DownloadData) chapters
									.get(j);
							String chapterName = chapter.chapterName;
							String contentName = chapter.contentName;
							int loggedStatus = chapter.downloadState;
							
							StringBuilder sb = new StringBuilder()
							.append("delete book , chaptername is ");
							StringBuilder nameBuilder = sb.append(chapterName)
							.append("  contentName is ");
							StringBuilder contentBuilder = nameBuilder
							.append(contentName).append("   status");
							StringBuilder statusBuilder = contentBuilder
							.append(loggedStatus);
							
							Logger.debug("dev1",
									statusBuilder.toString());
							int chapterStatus = chapter.downloadState;
							int startingStatus = DownloadState.DOWNLOAD_STARTING
									.ordinal();
							int waitingStatus = DownloadState.DOWNLOAD_WAIT
									.ordinal();
							// Only chapters still starting or waiting get a delete request; every
							// chapter record is removed either way.
							if (chapterStatus == startingStatus || chapterStatus == waitingStatus) {
								DownloadAction deleteAction = DownloadAction.DOWNLOAD_DELETE;
								DownloadRequest deleteRequest = new DownloadRequest(
										null, deleteAction);
								Bundle bundle = new Bundle();
								String url = chapter.url;
								bundle.putString("url", url);
								bundle.putSerializable("downloadData",
										chapter);
								deleteRequest.send(bundle);
							}
							
							Context context = this.bookshelf.context;
							ReadRecordManager readRecordManager = ReadRecordManager.getInstance(context);
							readRecordManager.deleteDownloadData(chapter);
							j++;
						}
					}
				} else {
					DownloadData book = item.book;
					Context recordContext = this.bookshelf.context;
					ReadRecordManager
							.getInstance(recordContext).deleteDownloadData(book);
					// Read from the in-memory object after its record is deleted. Finished or
					// other states send no request.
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
						
						String filePath = book.filePath;
						if (!CodeParser.isEmpty(filePath)) {
							
							String url = book.url;
							if (url != null) {
								
								DownloadData checkedBook = book;
								String checkedUrl = checkedBook.url;
								// Only preset books, marked by isPreSetBook=1 in the url, lose
								// their preset row.
								if (checkedUrl.contains("isPreSetBook=1")) {
									String contentId = book.contentId;
									DatabaseManager.getInstance().deletePresetBook(contentId);
								}
							}
						}
					}
				}
			}
		}
		
		// One dismissal per batch. An empty list dismisses at once.
		if (bookshelf.handler != null) {
			Handler dismissHandler = bookshelf.handler;
			int what = 5;
			dismissHandler.sendEmptyMessage(what);
		} else {
			final BookshelfActions dismissTarget = bookshelf;
			dismissTarget.dismissProgress();
		}
	}
}
