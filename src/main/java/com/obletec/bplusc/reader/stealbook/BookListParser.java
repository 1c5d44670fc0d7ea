/*
 * Turns a raw list of server JSONObjects into BookshelfItems, each wrapping a new DownloadData
 * with four copied fields. A null list yields an empty list.
 */
package com.obletec.bplusc.reader.stealbook;

import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.database.model.DownloadData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 把别人书架上的书（服务器回复中的 JSONObject：contentId、contentName、authorName、bigLogo）
 * 变成书架的 BookshelfItem
 */
public class BookListParser {
    public List parseBooks(List books) {
        List items = new ArrayList();
        if (books != null) {
            for (Object o : books) {
                // Each element must be a JSONObject or the cast throws; optString turns a missing
                // key into an empty string instead of failing.
                JSONObject json = (JSONObject) o;
                BookshelfItem item = new BookshelfItem();
                item.book = new DownloadData();
                item.book.contentId = json.optString("contentId");
                item.book.contentName = json.optString("contentName");
                item.book.authorName = json.optString("authorName");
                item.book.bigLogo = json.optString("bigLogo");
                items.add(item);
            }
        }
        return items;
    }
}
