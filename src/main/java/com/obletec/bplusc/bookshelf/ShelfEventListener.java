package com.obletec.bplusc.bookshelf;

/**
 * 书架上一项的点击和长按；location 为该项在屏幕上的位置 {x, y}
 */
public interface ShelfEventListener {
    void onItemClick(BookshelfEntry item, int[] location);

    /** 返回 true 表示长按已处理 */
    boolean onItemLongClick(BookshelfEntry item);
}
