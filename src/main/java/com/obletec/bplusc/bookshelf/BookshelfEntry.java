package com.obletec.bplusc.bookshelf;

/**
 * 书架上的一项（BookshelfItem 为其中的书）；ShelfEventListener 的点击以它交回
 */
public abstract class BookshelfEntry {
}
