/*
 * Opens a book's detail from another user's shelf. A tap shows the loading dialog and starts a
 * StealBookDetailTask, stored in detailTask so the activity can cancel it. A long press is
 * consumed and does nothing.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.ShelfEventListener;
import com.obletec.bplusc.util.ErrorMessages;

final class StealShelfCallback implements ShelfEventListener {
	final OthersBookShelfActivity activity;
    StealShelfCallback(OthersBookShelfActivity act) {
    	activity = act;
    }
    
    /** 点击书架中的书籍时显示等待窗口并请求书籍详情 */
    @Override
    public final void onItemClick(com.obletec.bplusc.bookshelf.BookshelfEntry item, int[] location) {
    	activity.showLoading();
    	activity.detailTask = new com.obletec.bplusc.reader.stealbook.task.StealBookDetailTask(activity);
    	// The tapped item must be a BookshelfItem, or the cast throws.
    	activity.detailTask.execute(((BookshelfItem) item).book.contentId, ErrorMessages.getSpid(), activity.userMsisdn);
    }

    @Override
    public final boolean onItemLongClick(com.obletec.bplusc.bookshelf.BookshelfEntry item) {
        return true;
    }
}
