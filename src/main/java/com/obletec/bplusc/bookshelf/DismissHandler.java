/*
 * Closes the progress dialog of its BookshelfActions on any message, whatever its what value, on
 * the thread whose Looper the handler was bound to.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
	
	final BookshelfActions owner;

	DismissHandler(BookshelfActions bookshelfActions) {
		
		this.owner = bookshelfActions;
	}

	@Override
	public final void handleMessage(Message message) {
		
		super.handleMessage(message);
		this.owner.dismissProgress();
	}
}
