/*
 * Refreshes the other user's bookshelf screen when a broadcast with the local-bookshelf
 * image-update action arrives, and ignores any other action.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收LocalBookshelf刷新广播
 */
final class BookshelfUpdateReceiver extends BroadcastReceiver {
    final OthersBookShelfActivity activity;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
	// The literal is on the left, so an intent with a null action fails the test instead of
	// throwing.
	if ("action_localbookshelf_update_imagecom.briremex.client".equals(intent.getAction())) {
	    activity.refreshBookShelf();
	}
    }

    // 默认修饰符，外部类和匿名内部类可访问并使用
    BookshelfUpdateReceiver(OthersBookShelfActivity activity) {
	this.activity = activity;
    }
}
