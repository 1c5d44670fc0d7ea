/*
 * Implements BookshelfListener with no methods of its own and only keeps the main activity
 * reference.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.BookshelfListener;

final class LocalMainScreenListener implements BookshelfListener {
    final LocalMainActivity activity;

    LocalMainScreenListener(LocalMainActivity activity) {
        this.activity = activity;
    }
}
