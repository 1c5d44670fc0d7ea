/*
 * Opens the bookstore web page for the shelf being viewed, passing the shelf data's bookstore URL
 * and the bookstore title icon id to CommonWebPage.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.CommonWebPage;

/**
 * 进入书城的监听类
 */
final class BookstoreLinkClickListener implements View.OnClickListener {
    final OthersBookShelfActivity activity;

    BookstoreLinkClickListener(OthersBookShelfActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
	Intent intent = new Intent(v.getContext(), CommonWebPage.class);
	// shelfData is read at click time, so it must be non-null before this view can be clicked.
	intent.putExtra("URL", activity.shelfData.bookstoreUrl);
	intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
	v.getContext().startActivity(intent);
    }
}
