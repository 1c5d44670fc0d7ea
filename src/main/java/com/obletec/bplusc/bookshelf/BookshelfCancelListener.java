/*
 * Clears the shelf's updateDialog reference when the update-check loading dialog is cancelled, so
 * a later dismissUpdateDialog call finds nothing to close.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 检查更新加载框取消时的监听
 * 
 */
final class BookshelfCancelListener implements CancelCallback
{
		final LocalBookshelf shelf;

		BookshelfCancelListener(LocalBookshelf pShelf)
		{
			super();
			this.shelf = pShelf;
		}

		/*
		 * 加载框被取消时清除引用
		 */
		@Override
		public void cancel()
		{
			shelf.updateDialog = null;
		}
	}
