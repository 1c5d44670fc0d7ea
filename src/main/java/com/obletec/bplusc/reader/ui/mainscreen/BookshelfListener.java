package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Marks the main screen's listener for its bookshelf page.
 */
public interface BookshelfListener {
}
