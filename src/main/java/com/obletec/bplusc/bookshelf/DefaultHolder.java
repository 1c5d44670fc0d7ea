/*
 * Holds the single BookshelfSingleton, created when this holder class is first used.
 */
package com.obletec.bplusc.bookshelf;

final class DefaultHolder
{
    static final BookshelfSingleton instance = new BookshelfSingleton((byte) 0);
}
