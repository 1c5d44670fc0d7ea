/*
 * Empty class with a single constructor whose byte argument is not read.
 */
package com.obletec.bplusc.bookshelf;

/**
 * DefaultHolder 持有的书架单例
 */
final class BookshelfSingleton
{
    BookshelfSingleton(byte unused)
    {
    }
}
